// Stand-in for the InMobi SDK's GDPR consent entry point: it keeps the last consent object it was given.
package com.inmobi.sdk

import org.json.JSONObject

object InMobiSdk {
    const val IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available"
    const val IM_GDPR_CONSENT_GDPR_APPLIES = "gdpr"

    var gdprConsent: JSONObject? = null
        private set

    @JvmStatic
    fun updateGDPRConsent(consent: JSONObject) {
        gdprConsent = consent
    }
}
