/*
 * Wraps a MAX load error as a DaroAdLoadError whose values are read once at creation; the network
 * name is the waterfall's name, or null without one.
 */
package droom.daro.m.mapper

import com.applovin.mediation.MaxError
import droom.daro.core.model.DaroAdLoadError

internal fun MaxError.toDaroLoadError(): DaroAdLoadError {
    val maxError = this
    return object : DaroAdLoadError() {
        override val code: Int = maxError.code
        override val message: String = maxError.message
        override val networkName: String? = maxError.waterfall?.name
        override val latency: Int = maxError.requestLatencyMillis.toInt()
    }
}
