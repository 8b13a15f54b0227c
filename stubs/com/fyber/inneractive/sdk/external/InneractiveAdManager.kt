// Stand-in for Fyber's (DT Exchange's) ad manager: it keeps the GDPR consent and consent string it was given.
package com.fyber.inneractive.sdk.external

object InneractiveAdManager {
    var gdprConsent: Boolean? = null
        private set
    var gdprConsentString: String? = null
        private set

    @JvmStatic
    fun setGdprConsent(wasConsentGiven: Boolean) { gdprConsent = wasConsentGiven }

    @JvmStatic
    fun setGdprConsentString(consentString: String) { gdprConsentString = consentString }
}
