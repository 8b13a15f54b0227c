// Stand-in for the AppLovin SDK's entry points (AppLovinSdk, its settings, its initialization configuration and
// AppLovinPrivacySettings): one SDK per process that remembers its key, user id and consent flags, initializes at
// once and shows its mediation debugger as a toast.
package com.applovin.sdk

import android.content.Context
import android.widget.Toast

class AppLovinSdk private constructor(private val context: Context) {
    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    val settings = AppLovinSdkSettings()
    var initializationConfiguration: AppLovinSdkInitializationConfiguration? = null
        private set

    /**
     * The listener is called at once on the calling thread with no network work, whereas the real
     * SDK calls back only when its asynchronous initialization finishes.
     */
    fun initialize(configuration: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener?) {
        initializationConfiguration = configuration
        listener?.onSdkInitialized(AppLovinSdkConfiguration())
    }

    /**
     * Only a toast is shown, whereas the real SDK opens its mediation debugger screen.
     */
    fun showMediationDebugger() {
        Toast.makeText(context, "MAX Mediation Debugger (${initializationConfiguration?.sdkKey ?: "not initialized"})", Toast.LENGTH_LONG).show()
    }

    companion object {
        private var instance: AppLovinSdk? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AppLovinSdk =
            instance ?: AppLovinSdk(context.applicationContext).also { instance = it }
    }
}

class AppLovinSdkSettings {
    var userIdentifier: String? = null
}

class AppLovinSdkConfiguration internal constructor()

class AppLovinSdkInitializationConfiguration private constructor(val sdkKey: String) {
    class Builder(private val sdkKey: String) {
        /**
         * The provider is ignored, whereas the real builder stores it in the configuration.
         */
        fun setMediationProvider(provider: String) = this
        fun build() = AppLovinSdkInitializationConfiguration(sdkKey)
    }

    companion object {
        @JvmStatic
        fun builder(sdkKey: String, context: Context) = Builder(sdkKey)
    }
}

object AppLovinPrivacySettings {
    var hasUserConsent: Boolean? = null
        private set
    var isDoNotSell: Boolean? = null
        private set

    @JvmStatic
    fun setHasUserConsent(hasUserConsent: Boolean, context: Context) {
        this.hasUserConsent = hasUserConsent
    }

    @JvmStatic
    fun setDoNotSell(doNotSell: Boolean, context: Context) {
        isDoNotSell = doNotSell
    }
}
