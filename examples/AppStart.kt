/*
 * Drives the app's launch in a Robolectric test, then calls the native modules registered with the
 * React Native host and prints each result as a transcript. The launch intent comes from the
 * package manager, so the manifest decides which activity starts. setup() takes that activity
 * through its start, after which the host's current React context supplies each module by its
 * registered name. Promise-based calls get a JsPromise that prints the call label with resolve or
 * reject. All sections share one application and one activity, so shadow state set in one section,
 * such as granted permissions or the installer, is still present in later ones.
 */
import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.fenvofen.caveduckaos.AdjoeSdkModule
import com.fenvofen.caveduckaos.CaveWebView
import com.fenvofen.caveduckaos.LineLoginModule
import com.fenvofen.caveduckaos.MainActivity
import com.fenvofen.caveduckaos.PackageManagerModule
import com.fenvofen.caveduckaos.StoreFlavorModule
import com.fenvofen.caveduckaos.TelephonyModule
import com.fenvofen.caveduckaos.ZenvitecBenefitHubModule
import com.linecorp.linesdk.auth.LineAuthenticationActivity
import com.reactnativecommunity.webview.RNCWebViewWrapper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** App start: MainActivity from the manifest through MainApplication, then the JavaScript side's part. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /** What JavaScript would get back from a native method. */
    private class JsPromise(private val call: String) : Promise {
        /**
         * Prints instead of answering JavaScript, so the label given at construction is the only
         * way to tell which call an output line belongs to.
         */
        override fun resolve(value: Any?) = println("$call -> resolve($value)")
        override fun reject(code: String, message: String?) = println("$call -> reject($code, $message)")
        /**
         * Forwards to the two-argument reject, so the throwable is dropped and only the code and
         * message are printed.
         */
        override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
    }

    /**
     * Advances the main looper's clock by 200 ms and runs every task due by then, including
     * delayed ones. It is used after calls whose effect is posted to the main thread, such as a
     * keyboard request or a login finishing.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test at once if the manifest declares no launcher activity for this
        // package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() runs create, start, resume and makes the activity visible, so the content view
        // read below is already in place.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Reads the theme's windowBackground as a color; the default 0 is used when the attribute
        // has no value, which prints as #0.
        val background = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground)).getColor(0, 0)
        // Assumes the first child of the content frame is a ReactRootView; the cast throws
        // ClassCastException if it is anything else.
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
        println("application ${app.javaClass.simpleName}, launcher ${launch.component?.shortClassName}, " +
            "splash background #${Integer.toHexString(background)}, main component \"${root.jsModuleName}\"")
        // The cast requires the Application class to implement ReactApplication.
        val host = (app as ReactApplication).reactNativeHost.reactInstanceManager
        // The !! fails unless the React instance was already created during the activity start
        // above.
        val js = host.currentReactContext!!
        // Unchecked generic cast: a wrong type argument fails only where the result is used, not
        // here. The lookup is by the name the module registers, not by its class name.
        fun <T> module(name: String) = js.getNativeModule(name) as T

        println("\n-- PackageManager (installer set to Google Play) --")
        // Both the older installer-name API and the install-source info are set, so the module
        // sees the same installer whichever of the two it reads.
        app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        val installer = module<PackageManagerModule>("PackageManager")
        installer.getInstallerPackageName(app.packageName, JsPromise("getInstallerPackageName(own)"))
        // A package that is not installed, to print the module's answer for an unknown name.
        installer.getInstallerPackageName("com.example.absent", JsPromise("getInstallerPackageName(absent)"))
        installer.getCurrentAppInstaller(JsPromise("getCurrentAppInstaller"))
        installer.isOneStoreInstaller(JsPromise("isOneStoreInstaller"))
        installer.isGooglePlayInstaller(JsPromise("isGooglePlayInstaller"))
        installer.getInstallerInfo(JsPromise("getInstallerInfo"))

        println("\n-- StoreFlavorModule --")
        module<StoreFlavorModule>("StoreFlavorModule").getStoreFlavor(JsPromise("getStoreFlavor"))
        module<StoreFlavorModule>("StoreFlavorModule").isOnestoreBuild(JsPromise("isOnestoreBuild"))

        println("\n-- TelephonyModule --")
        val telephony = module<TelephonyModule>("TelephonyModule")
        // The first call runs without READ_BASIC_PHONE_STATE. The next two repeat it after the
        // grant, first with no SIM operator and then with one, so the three outputs differ only in
        // that state.
        telephony.getSimOperator(JsPromise("getSimOperator (no permission)"))
        shadowOf(app).grantPermissions(Manifest.permission.READ_BASIC_PHONE_STATE)
        telephony.getSimOperator(JsPromise("getSimOperator (granted, no SIM)"))
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("45005")
        telephony.getSimOperator(JsPromise("getSimOperator (granted, SIM 45005)"))

        println("\n-- RNCWebView --")
        // Asks the instance manager for the view manager registered under this name; the !! fails
        // if no package provides it.
        val manager = host.createViewManager("RNCWebView")!!
        // The view instance needs a ThemedReactContext tied to the activity; the cast of js
        // assumes the current context is a ReactApplicationContext.
        val wrapper = manager.createViewInstance(ThemedReactContext(js as ReactApplicationContext, activity)) as RNCWebViewWrapper
        println("manager ${manager.javaClass.simpleName} made ${wrapper.javaClass.simpleName} holding ${wrapper.webView.javaClass.simpleName}")
        // Replaces the React root view as the activity's content, so the web view is attached to
        // the window while focus events arrive.
        activity.setContentView(wrapper)
        // Fetches the object the web view registered through addJavascriptInterface under this
        // name, so its focus callback can be called directly, as page script would.
        val bridge = shadowOf(wrapper.webView).getJavascriptInterface("FixAndroidInputNativeBridge") as CaveWebView.JSBridge
        // This shadow records whether the input method service was asked to show soft input.
        val keyboard = shadowOf(app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        for (id in listOf("search-box", "comment-textarea-7")) {
            // The second argument is the current time in milliseconds, passed as a string.
            bridge.onJSFocusEvent(id, "${System.currentTimeMillis()}")
            idle()
            println("focus on \"$id\" -> keyboard shown: ${keyboard.isSoftInputVisible}")
        }

        println("\n-- LineLoginModule --")
        val line = module<LineLoginModule>("LineLoginModule")
        // Login before initialize, to print how the module answers when no channel id has been
        // set.
        line.login(JsPromise("login (before initialize)"))
        line.initialize("1650000000", JsPromise("initialize(1650000000)"))
        // Each round starts a login and plays the authentication screen. button1 and button2 are
        // the platform's positive and negative button ids. The screen's result code and intent are
        // then fed back to the main activity, as onActivityResult would be.
        for ((label, button) in listOf("Log in" to android.R.id.button1, "Cancel" to android.R.id.button2)) {
            line.login(JsPromise("login, LINE screen: $label"))
            // Returns null if login started no activity for a result, in which case the next line
            // fails.
            val started = shadowOf(activity).nextStartedActivityForResult
            val screen = Robolectric.buildActivity(LineAuthenticationActivity::class.java, started.intent).setup().get()
            screen.findViewById<Button>(button)!!.performClick()
            // receiveResult matches the intent to its pending request, so the activity's result
            // callback gets the request code the module started with.
            shadowOf(activity).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        }
        // This login is left pending; nothing on this activity answers it before the link below is
        // launched.
        line.login(JsPromise("login, answered by a lineauth link at launch"))
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("lineauth://result?error=server_error&error_description=busy"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Shows which activity the manifest's intent filter picks for the link; null prints if
        // none matches.
        println("(the lineauth link opens ${app.packageManager.resolveActivity(link, 0)?.activityInfo?.name})")
        // A second MainActivity is built with the link as its launch intent, so any handling of
        // the link in its start path runs while that login is still pending.
        Robolectric.buildActivity(MainActivity::class.java, link).setup()

        println("\n-- AdjoeSdkModule --")
        val adjoe = module<AdjoeSdkModule>("AdjoeSdkModule")
        // Clears earlier starts, so the check below sees only activities started by the two calls
        // made before initialization.
        shadowOf(app).clearNextStartedActivities()
        adjoe.sendUserEvent("main")
        adjoe.showCatalog("main")
        // nextStartedActivity is null if neither call started anything.
        println("sendUserEvent, showCatalog before init -> started ${shadowOf(app).nextStartedActivity}")
        adjoe.initializeAnonymous(JsPromise("initializeAnonymous"))
        adjoe.initWithUser("user-7", "girl", 1995, JsPromise("initWithUser(user-7, girl, 1995)"))
        adjoe.sendUserEvent("main")
        // last() throws NoSuchElementException if nothing was logged under the Playtime tag.
        println("sendUserEvent(main) -> Playtime: ${ShadowLog.getLogsForTag("Playtime").last().msg}")
        adjoe.showCatalog("main")
        val catalog = shadowOf(app).nextStartedActivity
        // newTask tests the FLAG_ACTIVITY_NEW_TASK bit in the started intent's flags.
        println("showCatalog(main) -> started ${catalog.component?.shortClassName} " +
            "placement=${catalog.getStringExtra("placement")} user=${catalog.getStringExtra("user_id")} newTask=${catalog.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0}")

        println("\n-- ZenvitecModule --")
        val hub = module<ZenvitecBenefitHubModule>("ZenvitecModule")
        // Asked before initializeZenvitec, to show the answer for an uninitialized module.
        hub.isLoggedIn(JsPromise("isLoggedIn (before init)"))
        hub.initializeZenvitec(JsPromise("initializeZenvitec"))
        // A second call, to print how the module answers a repeated initialization.
        hub.initializeZenvitec(JsPromise("initializeZenvitec (again)"))
        hub.openBenefitHub()
        // Safe calls print null when openBenefitHub started no activity from the main activity.
        println("openBenefitHub -> started ${shadowOf(activity).nextStartedActivity?.component?.className}")
        // An empty user id with a null gender and a null birth year.
        hub.login("", null, null, JsPromise("login(\"\")"))
        hub.login("user-7", "female", 1995, JsPromise("login(user-7, female, 1995)"))
        // Lets work that the login posted to the main thread run before isLoggedIn is asked.
        idle()
        hub.isLoggedIn(JsPromise("isLoggedIn"))
        hub.logout()
        idle()
        hub.isLoggedIn(JsPromise("isLoggedIn (after logout)"))

        println("\n-- back at the task root --")
        // Back pressed on the launcher activity; isFinishing shows whether it finished or stayed
        // alive.
        activity.onBackPressed()
        println("onBackPressed -> finishing: ${activity.isFinishing}")
    }
}
