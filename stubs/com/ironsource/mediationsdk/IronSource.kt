// Stand-in for the IronSource mediation SDK: it keeps the consent it was given and the activity it was last
// resumed with (null once that activity pauses).
package com.ironsource.mediationsdk

import android.app.Activity

object IronSource {
    var consent: Boolean? = null
        private set
    var resumedActivity: Activity? = null
        private set

    @JvmStatic
    fun setConsent(consent: Boolean) {
        this.consent = consent
    }

    @JvmStatic
    fun onResume(activity: Activity) {
        resumedActivity = activity
    }

    @JvmStatic
    fun onPause(activity: Activity) {
        if (resumedActivity === activity) resumedActivity = null
    }
}
