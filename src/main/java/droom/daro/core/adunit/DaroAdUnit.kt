package droom.daro.core.adunit

/**
 * An ad unit as the app names it: the key the server knows, the placement used in logs, and the
 * ad format reported in event logs.
 */
interface DaroAdUnit {
    val key: String
    val placement: String
    val format: Format

    enum class Format(val logName: String) {
        BANNER("banner"),
        MREC("mrec"),
        NATIVE("native"),
        INTERSTITIAL("interstitial"),
        REWARDED_VIDEO("rewarded_video"),
        LIGHT_POPUP("light_popup"),
    }
}
