package droom.daro.m.mapper

import com.applovin.mediation.MaxAd
import droom.daro.core.model.DaroAdInfo

internal fun MaxAd.toDaroAdInfo(): DaroAdInfo {
    val maxAd = this
    return object : DaroAdInfo {
        override val networkName: String = maxAd.networkName
        /**
         * Long milliseconds are narrowed to Int; values beyond Int range wrap.
         */
        override val latency: Int = maxAd.requestLatencyMillis.toInt()
    }
}
