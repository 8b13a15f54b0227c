/*
 * Reports GDPR consent to the InMobi SDK by building a JSONObject from a two-entry map, and
 * supplies no AppLovin mediation extra parameter.
 */
package droom.daro.m.network

import android.content.Context
import com.inmobi.sdk.InMobiSdk
import droom.daro.core.adunit.DaroAdUnit
import org.json.JSONObject

object InmobiManager : SdkManager, ApplovinMediationHelper {
    override suspend fun getLocalExtraParameter(context: Context, adUnit: DaroAdUnit): Pair<String, Any?>? {
        return null
    }

    override fun grantGdpr(context: Context, consentString: String) {
        // Grant sends consent-available true with GDPR-applies 1; reject sends false with 0, so
        // both keys change together.
        InMobiSdk.updateGDPRConsent(
            JSONObject(
                mapOf(
                    InMobiSdk.IM_GDPR_CONSENT_AVAILABLE to true,
                    InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES to 1
                )
            )
        )
    }

    override fun rejectGdpr(context: Context, consentString: String) {
        InMobiSdk.updateGDPRConsent(
            JSONObject(
                mapOf(
                    InMobiSdk.IM_GDPR_CONSENT_AVAILABLE to false,
                    InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES to 0
                )
            )
        )
    }
}
