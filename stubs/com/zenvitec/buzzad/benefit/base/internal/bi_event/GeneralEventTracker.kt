// Stand-in for the benefit SDK's BI event tracking: events are only logged.
package com.zenvitec.buzzad.benefit.base.internal.bi_event

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zenvitec.lib.BuzzLog

object GeneralEventTracker {
    fun trackEventTypeInitSdkNameAppOpen() = BuzzLog.d("BI", "event: init_sdk / app_open")
}

class AppResumeBiEventCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) = BuzzLog.d("BI", "event: app_resume ${activity.javaClass.simpleName}")
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
