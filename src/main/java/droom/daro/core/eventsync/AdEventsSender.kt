package droom.daro.core.eventsync

import droom.daro.core.data.network.DaroNetworkClient
import droom.daro.core.data.network.model.AdEventsDto

/**
 * 이벤트 배치를 서버로 전송하고 그 응답을 돌려준다.
 */
internal class AdEventsSender(
    private val events: AdEventsDto,
) {

    /**
     * Returns the sendLogEvents response for the whole batch in one call.
     */
    suspend fun send(attempt: Int, reason: String?) =
        DaroNetworkClient.service.sendLogEvents(events)
}
