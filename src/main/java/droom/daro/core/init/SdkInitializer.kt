/*
 * Calls the init endpoint once and passes the outcome on: a Success hands its data to
 * DaroInitializeInfoManager.onInitSuccess, and a Failure triggers onInitFailure. The raw response
 * is returned to the caller in either case.
 */
package droom.daro.core.init

import com.skydoves.sandwich.ApiResponse
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.data.network.DaroNetworkClient
import droom.daro.core.data.network.model.InitResponseDto

/**
 * SDK 초기화를 수행하는 오케스트레이터.
 * 네트워크 호출 중계 및 그 결과를 [droom.daro.core.adinfo.DaroInitializeInfoManager] 의 상태로 반영한다.
 */
internal class SdkInitializer {

    suspend fun initialize(): ApiResponse<InitResponseDto> {
        val response = DaroNetworkClient.service.initializeSdk()

        if (response is ApiResponse.Success) {
            DaroInitializeInfoManager.onInitSuccess(response.data)
        }

        if (response is ApiResponse.Failure) {
            DaroInitializeInfoManager.onInitFailure()
        }

        return response
    }
}
