/*
 * Suspends until the loader reports initialized, then calls onInitialized exactly once.
 */
package droom.daro.core.callback

import droom.daro.loader.DaroDefaultAdLoader
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

internal class AwaitInitializedTask(
    private val loader: DaroDefaultAdLoader<*, *, *>,
    private val onInitialized: () -> Unit
) {

    suspend fun run() {
        // take(1) stops collecting after the first true, so run returns.
        loader.initialized
            .filter { it }
            .take(1)
            .collect {
                onInitialized()
            }
    }

}
