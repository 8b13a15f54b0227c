/*
 * Each write holds the shared RemoteAdEventLogger mutex while it flushes one log on
 * Dispatchers.IO, so two writers cannot interleave the insert, batch read and delete steps.
 */
package droom.daro.core.eventsync

import droom.daro.core.event.RemoteAdEventLogger
import droom.daro.core.event.model.AdEventLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock

internal class EventLogWriter(
    private val log: AdEventLog,
) {

    private val mutex get() = RemoteAdEventLogger.mutex

    suspend fun write() {
        // 먼저 mutex 락
        mutex.withLock {
            // 이벤트 로그를 IO 디스패처에서 처리
            withContext(Dispatchers.IO) {
                EventLogFlusher(log).flush()
            }
        }
    }
}
