/*
 * Loaded-ad details that each network-specific subclass supplies, with latency and network name.
 */
package droom.daro.core.model

abstract class DaroAdInfo {
    internal val adNetworkName: String
        get() = networkName
    abstract val latency: Int
    abstract val networkName: String
}
