/*
 * Declares the Retrofit endpoints for SDK init and batched analytics events; the suspend calls
 * return ApiResponse, so HTTP and network failures arrive as values rather than exceptions.
 */
package droom.daro.core.data.network

import com.skydoves.sandwich.ApiResponse
import droom.daro.core.data.network.model.AdEventsDto
import droom.daro.core.data.network.model.InitResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface DaroService {
    @GET("api/v1/sdk/init")
    suspend fun initializeSdk(): ApiResponse<InitResponseDto>

    @POST("api/v1/analytics/events")
    suspend fun sendLogEvents(
        @Body adEventsDto: AdEventsDto,
    ): ApiResponse<Unit>
}
