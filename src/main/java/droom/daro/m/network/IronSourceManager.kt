/*
 * Forwards activity pause and resume events and a GDPR consent flag to the IronSource SDK, and
 * adds no AppLovin mediation extra parameter.
 */
package droom.daro.m.network

import android.app.Activity
import android.content.Context
import com.ironsource.mediationsdk.IronSource
import droom.daro.core.adunit.DaroAdUnit

object IronSourceManager : SdkManager, ApplovinMediationHelper {
    override suspend fun getLocalExtraParameter(context: Context, adUnit: DaroAdUnit): Pair<String, Any?>? {
        return null
    }

    /**
     * Lifecycle callbacks are forwarded one-to-one, pause to onPause and resume to onResume, with
     * the same Activity.
     */
    override fun onActivityPaused(activity: Activity) {
        IronSource.onPause(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        IronSource.onResume(activity)
    }

    override fun grantGdpr(context: Context, consentString: String) {
        IronSource.setConsent(true)
    }

    override fun rejectGdpr(context: Context, consentString: String) {
        IronSource.setConsent(false)
    }
}
