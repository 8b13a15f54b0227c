/*
 * Load error with a caller-supplied message, fixed code -1, no network name and zero latency.
 */
package droom.daro.loader

import droom.daro.core.model.DaroAdLoadError

internal class LoadAdOnceFailError(override val message: String) : DaroAdLoadError() {
    override val code: Int = -1
    override val networkName: Nothing?
        get() = null

    override val latency: Int
        get() = 0
}
