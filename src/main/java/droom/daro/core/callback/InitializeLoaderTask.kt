/*
 * Once Daro is initialized, builds the loader's single-ad loader and then marks the loader
 * initialized.
 */
package droom.daro.core.callback

import droom.daro.Daro
import droom.daro.loader.DaroDefaultAdLoader

internal class InitializeLoaderTask(
    private val loader: DaroDefaultAdLoader
) {

    suspend fun run() = Daro.doOnInitialized {
        initSingleLoader(loader)
    }

    companion object {

        fun initSingleLoader(loader: DaroDefaultAdLoader) {
            loader.internalSingleAdLoader = loader.buildInternalSingleLoader(loader.context, loader.adUnit)
            // This is set after the build, so code awaiting this flag finds the single loader
            // already assigned.
            loader.initialized.value = true
        }

    }

}
