/*
 * Passes GDPR consent to the Inneractive SDK and returns no AppLovin mediation extra parameter.
 */
package droom.daro.m.network

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import droom.daro.core.adunit.DaroAdUnit

object DTExchangeManager : SdkManager, ApplovinMediationHelper {
    override suspend fun getLocalExtraParameter(context: Context, adUnit: DaroAdUnit): Pair<String, Any?>? {
        return null
    }

    override fun grantGdpr(context: Context, consentString: String) {
        InneractiveAdManager.setGdprConsent(true)
        // The consent string is passed through unchanged in both grant and reject, after the
        // boolean flag.
        InneractiveAdManager.setGdprConsentString(consentString)
    }

    override fun rejectGdpr(context: Context, consentString: String) {
        InneractiveAdManager.setGdprConsent(false)
        InneractiveAdManager.setGdprConsentString(consentString)
    }
}
