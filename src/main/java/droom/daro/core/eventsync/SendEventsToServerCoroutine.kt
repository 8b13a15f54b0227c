/*
 * Sends one event batch under the logger's shared retry policy and reduces the final response to a
 * Boolean.
 */
package droom.daro.core.eventsync

import com.skydoves.sandwich.ApiResponse
import com.skydoves.sandwich.retry.runAndRetry
import droom.daro.core.data.network.model.AdEventsDto
import droom.daro.core.event.RemoteAdEventLogger

/**
 *  서버에 이벤트를 전송합니다. 실패시 재시도 정책에 따라 재시도합니다.
 */
class SendEventsToServerCoroutine(private val dto: AdEventsDto) {
    suspend operator fun invoke(): Boolean {
        // Each attempt uses a fresh sender and passes on the attempt number and reason from
        // runAndRetry.
        val response = runAndRetry(RemoteAdEventLogger.retryPolicy) { attempt, reason ->
            AdEventsSender(dto).send(attempt, reason)
        }
        // True only for a final Success; a Failure after the retries gives false.
        return when (response) {
            is ApiResponse.Success -> {
                true
            }

            is ApiResponse.Failure -> {
                false
            }
        }
    }
}
