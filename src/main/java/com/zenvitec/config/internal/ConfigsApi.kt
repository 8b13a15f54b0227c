/*
 * Retrofit endpoint: GET configs for one app id, answered as a list of string key-value pairs.
 */
package com.zenvitec.config.internal

import retrofit2.http.GET
import retrofit2.http.Query

internal interface ConfigsApi {
    @GET("configs")
    suspend fun getConfigs(@Query("app_id") appId: String): ConfigsResponse
}

internal data class ConfigsResponse(val configs: List<ConfigDto>)

internal data class ConfigDto(val key: String, val value: String)
