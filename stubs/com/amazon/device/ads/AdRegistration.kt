// Stand-in for Amazon Publisher Services (APS) ads: AdRegistration remembers its app id and takes the MRAID
// settings, test mode and consent; a DTBAdRequest bids on its slot and answers on the spot: a bid when the SDK
// has an app id and the slot has a UUID, an AdError otherwise.
package com.amazon.device.ads

import android.content.Context
import com.amazon.aps.ads.model.ApsAdNetwork

enum class MRAIDPolicy { CUSTOM }

object AdRegistration {
    enum class ConsentStatus { EXPLICIT_YES, EXPLICIT_NO }

    var appId: String? = null
        private set

    @JvmStatic
    fun getInstance(appId: String, context: Context): AdRegistration = apply { this.appId = appId }

    @JvmStatic
    fun isInitialized() = !appId.isNullOrEmpty()

    @JvmStatic
    fun setMRAIDSupportedVersions(versions: Array<String>) {}

    @JvmStatic
    fun setMRAIDPolicy(policy: MRAIDPolicy) {}

    @JvmStatic
    fun enableTesting(enabled: Boolean) {}

    @JvmStatic
    fun setConsentStatus(status: ConsentStatus) {}
}

class DTBAdSize(val width: Int, val height: Int, val slotUUID: String)

class DTBAdNetworkInfo(network: ApsAdNetwork)

class AdError internal constructor(code: Int, message: String)

class DTBAdResponse internal constructor(adSize: DTBAdSize, bidId: String)

interface DTBAdCallback {
    fun onSuccess(response: DTBAdResponse)
    fun onFailure(error: AdError)
}

class DTBAdRequest(networkInfo: DTBAdNetworkInfo? = null) {
    private val sizes = ArrayList<DTBAdSize>()

    fun setSizes(vararg sizes: DTBAdSize) {
        this.sizes.clear()
        this.sizes += sizes
    }

    fun loadAd(callback: DTBAdCallback) {
        val size = sizes.firstOrNull()
        when {
            !AdRegistration.isInitialized() -> callback.onFailure(AdError(-1, "APS is not initialized"))
            size == null || size.slotUUID.isEmpty() -> callback.onFailure(AdError(-2, "No slot to bid on"))
            else -> callback.onSuccess(DTBAdResponse(size, "${size.slotUUID}:${size.width}x${size.height}"))
        }
    }
}
