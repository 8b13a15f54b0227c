/*
 * Drains stored events to the server in batches of 20, oldest first. Each batch is deleted only
 * after it is sent.
 */
package droom.daro.core.eventsync

import droom.daro.core.data.network.model.AdEventDto
import droom.daro.core.event.RemoteAdEventLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 저장된 로그들을 오래된 순으로 20건씩 재전송합니다.
 * 최대 태스크 수: 1
 */
class SyncPendingEventsCoroutine {
    suspend operator fun invoke() {
        // The shared mutex stops two runs from reading and sending the same rows.
        RemoteAdEventLogger.mutex.withLock {
            withContext(Dispatchers.IO) {
                while (true) {
                    // With 45 rows, the batches are 20, 20 and 5, then an empty read ends the
                    // loop.
                    val events = RemoteAdEventLogger.adEventLogDao.getOldest(20)
                    if (events.isEmpty()) return@withContext
                    val eventDtos = events.map { e ->
                        RemoteAdEventLogger.gson.fromJson(e.eventJson, AdEventDto::class.java)
                    }
                    val ok = RemoteAdEventLogger.sendLogEventsToServer(eventDtos)
                    // On failure the batch stays stored and the loop stops, so a later run retries
                    // it.
                    if (!ok) return@withContext
                    RemoteAdEventLogger.adEventLogDao.deleteByIds(events.map { it.id })
                }
            }
        }
    }
}
