/*
 * Reads the Mintegral app ID and key from manifest meta-data, fetches the MBridge SDK instance,
 * and records success in the initialized flag. Every consent call checks that flag and returns
 * silently until init has succeeded, so init must finish before consent changes reach the SDK.
 * Grant calls pass 1 to setConsentStatus and reject calls pass 0, for GDPR and CCPA alike.
 */
package droom.daro.m.network

import android.content.Context
import com.mbridge.msdk.out.MBridgeSDKFactory
import droom.daro.core.util.ManifestUtils

object MintegralManager :
    SdkManager,
    ApplovinMediationHelper {
    /**
     * Stays false when either key is missing or fetching the SDK throws; exposed to Java as a
     * plain field.
     */
    @JvmField
    var initialized = false

    override suspend fun init(context: Context, isTestMode: Boolean): Boolean {
        val appId = ManifestUtils.getManifestMetaData(context, "MINTERGRAL_APP_ID")
        val appKey = ManifestUtils.getManifestMetaData(context, "MINTERGRAL_APP_KEY")
        if (appId.isNullOrEmpty() || appKey.isNullOrEmpty()) {
            return false
        } else {
            return try {
                MBridgeSDKFactory.getMBridgeSDK()
                initialized = true
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun grantCcpa(
        context: Context,
        consentString: String,
    ) {
        if (!initialized) return

        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(
            context,
            1,
        )
    }

    override fun rejectCcpa(
        context: Context,
        consentString: String,
    ) {
        if (!initialized) return

        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(
            context,
            0,
        )
    }

    override fun grantGdpr(
        context: Context,
        consentString: String,
    ) {
        if (!initialized) return

        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(
            context,
            1,
        )
    }

    override fun rejectGdpr(
        context: Context,
        consentString: String,
    ) {
        if (!initialized) return

        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(
            context,
            0,
        )
    }
}
