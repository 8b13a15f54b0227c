// Stand-in for Vungle's (Liftoff's) privacy settings: it keeps the GDPR, CCPA and COPPA statuses it was given.
package com.vungle.ads

object VunglePrivacySettings {
    var gdprStatus: Boolean? = null
        private set
    var gdprMessageVersion: String? = null
        private set
    var ccpaStatus: Boolean? = null
        private set
    var coppaStatus: Boolean? = null
        private set

    @JvmStatic
    fun setGDPRStatus(optIn: Boolean, messageVersion: String?) {
        gdprStatus = optIn
        gdprMessageVersion = messageVersion
    }

    @JvmStatic
    fun setCCPAStatus(optIn: Boolean) { ccpaStatus = optIn }

    @JvmStatic
    fun setCOPPAStatus(isUserCoppa: Boolean) { coppaStatus = isUserCoppa }
}
