/*
 * Runs the single-ad loader's load with the loader's event-log listener.
 */
package droom.daro.core.callback

import droom.daro.loader.DaroDefaultAdLoader

internal class LoadSingleAdTask(
    private val loader: DaroDefaultAdLoader
) {

    suspend fun run() {
        // Returns silently if the single loader hasn't been built yet.
        val singleAdLoader = loader.internalSingleAdLoader ?: return
        singleAdLoader.load(loader, loader.adEventListenerForEventLog)
    }

}
