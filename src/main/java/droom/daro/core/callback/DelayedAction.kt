/*
 * Suspends for delayMillis and then runs action; if the coroutine is cancelled during the wait,
 * action is skipped.
 */
package droom.daro.core.callback

import kotlinx.coroutines.delay

internal class DelayedAction(
    private val delayMillis: Long,
    private val action: () -> Unit
) {

    suspend fun run() {
        delay(delayMillis)
        action()
    }

}
