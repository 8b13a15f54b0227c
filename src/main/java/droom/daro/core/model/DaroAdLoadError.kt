/*
 * Load failure details from a subclass: code, latency, message and a network name that may be
 * null.
 */
package droom.daro.core.model

abstract class DaroAdLoadError {
    internal val adNetworkName: String?
        get() = networkName
    abstract val code: Int
    abstract val latency: Int
    abstract val message: String
    abstract val networkName: String?
}
