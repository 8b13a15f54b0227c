/*
 * Maps COPPA, CCPA and GDPR choices onto Vungle privacy settings, where every grant passes true
 * and every reject false, and gives no AppLovin mediation extra parameter.
 */
package droom.daro.m.network

import android.content.Context
import com.vungle.ads.VunglePrivacySettings
import droom.daro.core.adunit.DaroAdUnit

object LiftOffManager : SdkManager, ApplovinMediationHelper {
    override suspend fun getLocalExtraParameter(context: Context, adUnit: DaroAdUnit): Pair<String, Any?>? {
        return null
    }

    /**
     * Among the managers here, only this one overrides the COPPA hooks.
     */
    override fun grantCoppa(context: Context) {
        VunglePrivacySettings.setCOPPAStatus(true)
    }

    override fun rejectCoppa(context: Context) {
        VunglePrivacySettings.setCOPPAStatus(false)
    }

    override fun grantCcpa(context: Context, consentString: String) {
        VunglePrivacySettings.setCCPAStatus(true)
    }

    override fun rejectCcpa(context: Context, consentString: String) {
        VunglePrivacySettings.setCCPAStatus(false)
    }

    override fun grantGdpr(context: Context, consentString: String) {
        // Only the GDPR setters forward consentString, as a second argument beside the consent
        // flag.
        VunglePrivacySettings.setGDPRStatus(true, consentString)
    }

    override fun rejectGdpr(context: Context, consentString: String) {
        VunglePrivacySettings.setGDPRStatus(false, consentString)
    }
}
