/*
 * Initializes the AppLovin SDK as a suspending call and maps consent choices onto AppLovin privacy
 * settings. init reads the key from manifest meta-data, builds a configuration with the "max"
 * mediation provider and suspends until the continuation wrapper handed to initialize resumes it.
 * CCPA grant and reject set do-not-sell to the opposite boolean, while GDPR sets user consent
 * directly.
 */
package droom.daro.m.network

import android.content.Context
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import droom.daro.core.util.ManifestUtils
import droom.daro.ads.sdk.SdkInitContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

object ApplovinManager : SdkManager {


    override suspend fun init(context: Context, isTestMode: Boolean): Boolean =
        suspendCancellableCoroutine { continuation ->
            val sdkKey = ManifestUtils.getManifestMetaData(context, "APPLOVIN_KEY")
            val configuration = AppLovinSdkInitializationConfiguration.builder(
                sdkKey ?: "", context
            )
                .setMediationProvider("max")
                .build()

            AppLovinSdk.getInstance(context).initialize(configuration, SdkInitContinuation(continuation))
        }

    override fun grantCcpa(context: Context, consentString: String) {
        AppLovinPrivacySettings.setDoNotSell(false, context)
    }

    override fun rejectCcpa(context: Context, consentString: String) {
        AppLovinPrivacySettings.setDoNotSell(true, context)
    }

    override fun grantGdpr(context: Context, consentString: String) {
        AppLovinPrivacySettings.setHasUserConsent(true, context)
    }

    override fun rejectGdpr(context: Context, consentString: String) {
        AppLovinPrivacySettings.setHasUserConsent(false, context)
    }
}
