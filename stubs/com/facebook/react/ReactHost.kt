// Stand-in for React Native's host (com.facebook.react): the application's packages, the instance manager
// that builds the native modules from them once and follows the resumed activity, the activity delegate
// and the root view. The JavaScript bundle cannot run on the JVM; the root view only records its app key.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ViewManager

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
    fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>>
}

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
}

abstract class ReactNativeHost(private val application: Application) {
    protected abstract fun getPackages(): List<ReactPackage>

    val reactInstanceManager: ReactInstanceManager by lazy { ReactInstanceManager(application, getPackages()) }
}

class ReactInstanceManager(private val application: Application, private val packages: List<ReactPackage>) {
    var currentReactContext: ReactContext? = null
        private set

    /** Builds the context and its native modules the first time; later calls keep them. */
    fun createReactContextInBackground() {
        if (currentReactContext != null) return
        val context = ReactApplicationContext(application)
        context.initializeModules(packages.flatMap { it.createNativeModules(context) })
        currentReactContext = context
    }

    fun createViewManager(viewManagerName: String): ViewManager<*>? {
        val context = currentReactContext as? ReactApplicationContext ?: return null
        return packages.flatMap { it.createViewManagers(context) }.firstOrNull { it.getName() == viewManagerName }
    }

    fun onHostResume(activity: Activity) {
        currentReactContext?.currentActivity = activity
    }

    fun onHostDestroy(activity: Activity) {
        val context = currentReactContext ?: return
        if (context.currentActivity === activity) context.currentActivity = null
    }
}

class ReactRootView(context: Context) : FrameLayout(context) {
    var jsModuleName: String? = null
        private set

    fun startReactApplication(reactInstanceManager: ReactInstanceManager, moduleName: String?) {
        reactInstanceManager.createReactContextInBackground()
        jsModuleName = moduleName
    }
}

open class ReactActivityDelegate(private val activity: Activity?, private val appKey: String?) {
    open fun getMainComponentName(): String? = appKey

    open val reactInstanceManager: ReactInstanceManager
        get() = (activity!!.application as ReactApplication).reactNativeHost.reactInstanceManager

    open fun onCreate(savedInstanceState: Bundle?) {
        val rootView = ReactRootView(activity!!)
        rootView.startReactApplication(reactInstanceManager, getMainComponentName())
        activity.setContentView(rootView)
    }

    open fun onResume() = reactInstanceManager.onHostResume(activity!!)

    open fun onDestroy() = reactInstanceManager.onHostDestroy(activity!!)
}
