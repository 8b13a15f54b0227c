/*
 * Starts the React Native app: Adjoe is set up when the process starts, and the host's only
 * package gives each new React context fresh instances of six native modules and one view manager.
 */
package com.fenvofen.caveduckaos

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's Application and React Native host: one package with the app's native modules and the
 * web view manager.
 */
class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(AppPackage)
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before any user is known, so Adjoe starts anonymous; AppStartTest looks for the
        // init log with user=null.
        AdjoeSdkModule.initAnonymous(this)
    }

    private object AppPackage : ReactPackage {
        override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
            AdjoeSdkModule(reactContext),
            LineLoginModule(reactContext),
            PackageManagerModule(reactContext),
            StoreFlavorModule(reactContext),
            TelephonyModule(reactContext),
            ZenvitecBenefitHubModule(reactContext)
        )

        /**
         * This is what the host returns for RNCWebView, the name AppStartTest asks it for.
         */
        override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> =
            listOf(CaveWebViewManager())
    }
}
