/*
 * Turns one ad event log into a typed payload, wraps it in an event DTO, serializes it with the
 * shared Gson and adds it to the shared DAO queue. When getOldest(20) returns a full 20 rows, they
 * are parsed back and sent as one batch. The rows are deleted only when the sender reports
 * success, so a failed batch stays queued for a later flush.
 */
package droom.daro.core.eventsync

import droom.daro.core.data.database.AdEventLogEntity
import droom.daro.core.data.network.model.AdEventDto
import droom.daro.core.data.network.model.EventPayloadDto
import droom.daro.core.event.RemoteAdEventLogger
import droom.daro.core.event.model.AdEventLog

/**
 * 단일 이벤트를 DTO로 변환 → DB 적재 → 배치 전송 시도 → 성공 시 DB 삭제.
 */
internal class EventLogFlusher(private val log: AdEventLog) {

    private val adEventLogDao get() = RemoteAdEventLogger.adEventLogDao
    private val gson get() = RemoteAdEventLogger.gson

    suspend fun flush() {
        // Each handled AdEventLog subtype maps to its own payload type; only ResponseError carries
        // a code and message, and its null network name becomes an empty string.
        val eventPayload = when (log) {
            is AdEventLog.Request -> EventPayloadDto.AdRequestEvent(
                adUnitId = log.adUnitID,
                adFormat = log.adFormat.logName,
            )

            is AdEventLog.Response -> EventPayloadDto.AdResponse(
                adUnitId = log.adUnitID,
                adFormat = log.adFormat.logName,
                adNetwork = log.adResponseInfo.adNetworkName,
                latency = log.adResponseInfo.latency,
            )

            is AdEventLog.Click -> EventPayloadDto.ClickEvent(
                adUnitId = log.adUnitID,
                adFormat = log.adFormat.logName,
                adNetwork = log.adResponseInfo.adNetworkName,
            )

            is AdEventLog.Impression -> EventPayloadDto.ImpressionEvent(
                adUnitId = log.adUnitID,
                adFormat = log.adFormat.logName,
                adNetwork = log.adResponseInfo.adNetworkName,
            )

            is AdEventLog.ResponseError -> EventPayloadDto.AdResponseError(
                adUnitId = log.adUnitID,
                adFormat = log.adFormat.logName,
                adNetwork = log.adError.adNetworkName ?: "",
                latency = log.adError.latency,
                code = log.adError.code,
                message = log.adError.message,
            )
        }

        // eventType comes from the payload, so the name and the body always match.
        val event = AdEventDto(
            createdAt = log.createdAt,
            eventId = log.eventId,
            eventType = eventPayload.getEventName(),
            payload = eventPayload,
        )

        val json = gson.toJson(event)

        // DB 추가
        val entity = AdEventLogEntity(eventJson = json)
        // The new event is stored before any send is tried, so it survives a skipped or failed
        // batch.
        adEventLogDao.insert(entity)

        // 가장 오래된 순으로 최대 개수만큼 가져온다
        val events = adEventLogDao.getOldest(20)
        // With 19 rows queued after this insert, nothing is sent; the insert that brings the count
        // to 20 triggers the batch.
        if (events.size < 20) return

        // 이벤트 배치 및 전송
        val batchEvents = events.map { it.eventJson.toModel() }
        // A false result leaves every row queued. On true, only the ids fetched for this batch are
        // deleted, so rows inserted meanwhile stay in the queue.
        val isSuccess = RemoteAdEventLogger.sendLogEventsToServer(batchEvents)

        // 페일 시 전송은 큐 유지
        if (!isSuccess) return

        // DB 삭제
        adEventLogDao.deleteByIds(events.map { it.id })
    }

    /**
     * Reverses the serialization above, turning each stored row's JSON back into an AdEventDto
     * with the same shared Gson.
     */
    private fun String.toModel(): AdEventDto {
        return gson.fromJson(this, AdEventDto::class.java)
    }
}
