/*
 * Sets up the Amazon APS SDK from the app manifest and, once set up, fetches one bid for a banner,
 * rewarded or interstitial unit as a tagged pair for mediation extras. The initialized flag is set
 * only when an app ID is found. It gates the other methods, so bid and consent calls do nothing
 * before init. A bid request bridges the callback into a suspending call through a callbackFlow
 * whose first item is returned.
 */
package droom.daro.m.network

import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.MRAIDPolicy
import droom.daro.core.adunit.DaroAdUnit
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.adunit.DaroRewardedAdUnit
import droom.daro.core.util.ManifestUtils
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

internal object AmazonManager : SdkManager, ApplovinMediationHelper {

    private var initialized = false

    override suspend fun init(
        context: Context,
        isTestMode: Boolean
    ): Boolean {
        val apsAppId = ManifestUtils.getManifestMetaData(context, "APS_APP_ID")
        // A missing or empty APS_APP_ID meta-data value returns false and leaves the flag unset.
        return if (apsAppId.isNullOrEmpty()) {
            false
        } else {
            AdRegistration.getInstance(apsAppId, context)
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            AdRegistration.enableTesting(isTestMode)
            // The flag is set before the SDK check, so later calls run even when isInitialized
            // returns false.
            initialized = true

            AdRegistration.isInitialized()
        }
    }

    /**
     * Returns null before init, for other unit types, or when the unit has no slot UUID; otherwise
     * it suspends until the bid callback fires.
     */
    override suspend fun getLocalExtraParameter(context: Context, adUnit: DaroAdUnit): Pair<String, Any?>? {
        if (!initialized) return null

        val dtbAdSize = if (adUnit is DaroBannerAdUnit) {
            val slotUUID = adUnit.getApsSlotUUID(context)
            if (slotUUID.isNotEmpty())
                DTBAdSize(adUnit.bannerSize.width, adUnit.bannerSize.height, slotUUID)
            else
                null
        } else if (adUnit is DaroRewardedAdUnit) {
            val slotUUID = adUnit.getApsSlotUUID(context)
            if (slotUUID.isNotEmpty())
                // Full-screen units request a fixed 320x480 size with their slot UUID, while
                // banners use their own configured width and height.
                DTBAdSize(320, 480, slotUUID)
            else
                null
        } else if (adUnit is DaroInterstitialAdUnit) {
            val slotUUID = adUnit.getApsSlotUUID(context)
            if (slotUUID.isNotEmpty())
                DTBAdSize(320, 480, slotUUID)
            else
                null
        } else {
            null
        }

        return dtbAdSize?.let {
            callbackFlow<Pair<String, Any?>> {
                // The callback sends the bid result and closes the channel
                DTBAdRequest().apply {
                    setSizes(it)
                    loadAd(AmazonBidCallback(this@callbackFlow))
                }
                // Keeps the flow open until the callback closes it; first() then returns the sent
                // pair, for example "amazon_ad_error" paired with the AdError.
                awaitClose()
            }.first()
        }
    }

    override fun grantGdpr(context: Context, consentString: String) {
        if (!initialized) return

        // Granting under either GDPR or CCPA sets explicit yes, and rejecting under either sets
        // explicit no.
        AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES)
    }

    override fun rejectGdpr(context: Context, consentString: String) {
        if (!initialized) return

        AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO)
    }

    override fun grantCcpa(context: Context, consentString: String) {
        if (!initialized) return

        AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES)
    }

    override fun rejectCcpa(context: Context, consentString: String) {
        if (!initialized) return

        AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO)
    }
}
