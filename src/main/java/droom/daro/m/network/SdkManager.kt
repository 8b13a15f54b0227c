package droom.daro.m.network

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * Every member has a default, so an implementation overrides only what its SDK needs. Lifecycle
 * callbacks default to no-ops.
 */
sealed interface SdkManager : Application.ActivityLifecycleCallbacks {

    /**
     * Initializes the SDK
     *
     * If the SDK's initialization requires asynchronous operations, this function should suspend until the initialization is complete.
     *
     * @return Returns `true` if the SDK is initialized successfully, `false` otherwise.
     */
    suspend fun init(context: Context, isTestMode: Boolean): Boolean {
        // Reports success without doing any work, so a manager that keeps this default always
        // counts as initialized.
        return true
    }

    /**
     * By default the consent hooks do nothing and ignore their arguments.
     */
    fun grantGdpr(context: Context, consentString: String) {}
    fun rejectGdpr(context: Context, consentString: String) {}
    fun grantCcpa(context: Context, consentString: String) {}
    fun rejectCcpa(context: Context, consentString: String) {}
    fun grantCoppa(context: Context) {}
    fun rejectCoppa(context: Context) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}
}
