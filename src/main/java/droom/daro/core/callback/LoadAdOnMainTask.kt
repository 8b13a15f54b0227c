/*
 * Switches to the main dispatcher, runs a one-shot ad load there, and suspends until it returns.
 */
package droom.daro.core.callback

import droom.daro.loader.DaroAdLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadAdOnMainTask(
    private val loader: DaroAdLoader<*, *, *>
) {

    suspend fun run() = withContext(Dispatchers.Main) {
        LoadAdOnceTask(loader).run()
    }

}
