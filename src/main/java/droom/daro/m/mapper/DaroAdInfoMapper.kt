package droom.daro.m.mapper

import com.applovin.mediation.MaxAd
import droom.daro.core.model.DaroAdInfo
import kotlin.math.roundToInt

internal fun MaxAd.toDaroAdInfo(): DaroAdInfo {
    val maxAd = this
    return object : DaroAdInfo() {
        override val networkName: String = maxAd.networkName
        /**
         * Long milliseconds are narrowed to Int; values beyond Int range wrap.
         */
        override val latency: Int = maxAd.requestLatencyMillis.toInt()
    }
}

/**
 * Hands the ad's revenue (US dollars) to a paid-event listener in micros, with MAX's precision as
 * 3 exact, 2 publisher defined, 1 estimated or 0 unknown.
 */
internal fun MaxAd.invokePaidEvent(listener: ((Int, String, Int) -> Unit)?) {
    val precisionType = when (revenuePrecision) {
        "exact" -> 3
        "publisher_defined" -> 2
        "estimated" -> 1
        else -> 0
    }
    listener?.invoke((revenue * 1_000_000).roundToInt(), "USD", precisionType)
}
