/*
 * Robolectric checks of three native modules and the web view manager, each called the way
 * JavaScript would call it. Every promise answer goes into one Answer, so each assertion lists the
 * results in call order.
 */
package com.fenvofen.caveduckaos

import android.Manifest
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.inputmethod.InputMethodManager
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.reactnativecommunity.webview.RNCWebViewWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppModulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun installerModuleReadsTheInstallerOfThisAppAndOfOtherPackages() {
        startApp()
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
        // The install-source info names a different installer than the legacy name set above; the
        // expected list shows getCurrentAppInstaller reading the former and the other three calls
        // reading the latter.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040")
        val installers = module<PackageManagerModule>()
        val answer = Answer()
        installers.getCurrentAppInstaller(answer)
        // A package that is not installed is rejected, not resolved to null.
        installers.getInstallerPackageName("not.installed", answer)
        installers.isOneStoreInstaller(answer)
        installers.isGooglePlayInstaller(answer)
        installers.getInstallerInfo(answer)
        assertEquals(listOf("com.skt.skaf.A000Z00040", "PACKAGE_MANAGER_ERROR: Failed to get installer package name", "false", "true",
            "{installerPackageName=com.android.vending, isOneStore=false, isGooglePlay=true, isUnknown=false, storeName=GOOGLE_PLAY}"),
            answer.results)
    }

    @Test
    fun storeFlavorAndSimOperatorWithItsPermission() {
        startApp()
        val answer = Answer()
        module<StoreFlavorModule>().getStoreFlavor(answer)
        module<StoreFlavorModule>().isOnestoreBuild(answer)
        val telephony = module<TelephonyModule>()
        // Without READ_BASIC_PHONE_STATE the module rejects with PERMISSION_DENIED.
        telephony.getSimOperator(answer)
        shadowOf(app).grantPermissions(Manifest.permission.READ_BASIC_PHONE_STATE)
        // With the permission but no operator set, the call resolves UNKNOWN_SIM_OPERATOR (no
        // colon in the result, so a resolve) instead of rejecting.
        telephony.getSimOperator(answer)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("45005")
        telephony.getSimOperator(answer)
        assertEquals(listOf("play", "false", "PERMISSION_DENIED: Phone state permission is required", "UNKNOWN_SIM_OPERATOR", "45005"), answer.results)
    }

    @Test
    fun webViewManagerMakesACaveWebViewWhoseBridgeOpensTheKeyboardForCommentFields() {
        val activity = startApp()
        val host = (app as ReactApplication).reactNativeHost.reactInstanceManager
        // createViewInstance takes a ThemedReactContext, built here from the live React context
        // and the activity.
        val context = ThemedReactContext(host.currentReactContext as ReactApplicationContext, activity)
        val wrapper = host.createViewManager("RNCWebView")!!.createViewInstance(context) as RNCWebViewWrapper
        val webView = wrapper.webView as CaveWebView
        // Puts the web view in the activity's window before any focus event is sent.
        activity.setContentView(wrapper)
        val bridge = shadowOf(webView).getJavascriptInterface("FixAndroidInputNativeBridge") as CaveWebView.JSBridge
        val keyboard = shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        bridge.onJSFocusEvent("comment-textarea", "1")
        // Runs main-looper work due within 150 ms, so any keyboard request the bridge posts or
        // delays has happened before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150))
        assertFalse(keyboard.isSoftInputVisible)
        // Unlike the first call, this id and second argument lead the bridge to show the keyboard.
        bridge.onJSFocusEvent("comment-textarea-42", "2")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150))
        assertTrue(keyboard.isSoftInputVisible)
    }
}
