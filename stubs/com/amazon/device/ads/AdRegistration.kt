// Stand-in for Amazon Publisher Services (APS) ads: AdRegistration remembers its app id, MRAID settings, test mode
// and consent; a DTBAdRequest bids on its slot and answers on the spot: a bid when the SDK has an app id and the
// slot has a UUID, an AdError otherwise.
package com.amazon.device.ads

import android.content.Context
import com.amazon.aps.ads.model.ApsAdNetwork

enum class MRAIDPolicy { AUTO_DETECT, DFP, CUSTOM, NONE }

object AdRegistration {
    enum class ConsentStatus { EXPLICIT_YES, EXPLICIT_NO, UNKNOWN }

    var appId: String? = null
        private set
    var mraidPolicy: MRAIDPolicy = MRAIDPolicy.AUTO_DETECT
        private set
    var mraidVersions: List<String> = emptyList()
        private set
    var isTestMode = false
        private set
    var consentStatus = ConsentStatus.UNKNOWN
        private set

    @JvmStatic
    fun getInstance(appId: String, context: Context): AdRegistration = apply { this.appId = appId }

    @JvmStatic
    fun isInitialized() = !appId.isNullOrEmpty()

    @JvmStatic
    fun setMRAIDSupportedVersions(versions: Array<String>) { mraidVersions = versions.toList() }

    @JvmStatic
    fun setMRAIDPolicy(policy: MRAIDPolicy) { mraidPolicy = policy }

    @JvmStatic
    fun enableTesting(enabled: Boolean) { isTestMode = enabled }

    @JvmStatic
    fun setConsentStatus(status: ConsentStatus) { consentStatus = status }
}

class DTBAdSize(val width: Int, val height: Int, val slotUUID: String)

class DTBAdNetworkInfo(val network: ApsAdNetwork)

class AdError internal constructor(val code: Int, val message: String)

class DTBAdResponse internal constructor(val adSize: DTBAdSize, val bidId: String)

interface DTBAdCallback {
    fun onSuccess(response: DTBAdResponse)
    fun onFailure(error: AdError)
}

class DTBAdRequest(val networkInfo: DTBAdNetworkInfo? = null) {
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
