/*
 * Calls the loader's loadAdOnceInternal on the caller's thread, without switching dispatchers.
 */
package droom.daro.core.callback

import droom.daro.loader.DaroAdLoader

internal class LoadAdOnceTask(
    private val loader: DaroAdLoader<*, *, *>
) {

    fun run() = loader.loadAdOnceInternal()

}
