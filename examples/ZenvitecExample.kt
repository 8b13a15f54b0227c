/*
 * Runs parts of the benefit SDK in a Robolectric test, one after another: session initialize,
 * login and logout, the notification permission flow through its PermissionActivity,
 * SettingsMonitor's polling and relaunch, the interstitial loader, and the remote-config client
 * with its DataStore. run calls the five steps in a fixed order, and they share one Application,
 * so state left by one step, such as the granted notification permission, is present in the next.
 * Asynchronous results are waited for with idle.
 */
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.lifecycleScope
import com.zenvitec.buzzad.benefit.feed.interstitial.AvatyeInterstitialLoader
import com.zenvitec.buzzbenefit.BuzzBenefitConfig
import com.zenvitec.config.internal.ConfigsApiClient
import com.zenvitec.config.internal.configsDataStore
import com.zenvitec.lib.buzzsettingsmonitor.SettingsMonitor
import com.zenvitec.permission.BuzzPermission
import com.zenvitec.permission.internal.PermissionActivity
import com.zenvitec.sdk.ZenvitecSdk
import com.zenvitec.sdk.ZenvitecSdkLoginListener
import com.zenvitec.sdk.ZenvitecSdkUser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Start of the benefit SDK: one short run of each part, printing what happens. */
@RunWith(RobolectricTestRunner::class)
class ZenvitecExample {
    /** Runs what the main thread has queued, twice, giving the remote-config calls (on an io thread) time to finish. */
    private fun idle() = repeat(2) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }

    /**
     * Prints success or the error type under the given name, so each login's outcome can be
     * matched to its call.
     */
    private fun listener(name: String) = object : ZenvitecSdkLoginListener {
        override fun onSuccess() = println("  $name: onSuccess")
        override fun onFailure(errorType: ZenvitecSdkLoginListener.ErrorType) = println("  $name: onFailure $errorType")
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        sdk()
        permission()
        settingsMonitor()
        interstitial()
        remoteConfigs()
    }

    private fun sdk() {
        println("ZenvitecSdk ${ZenvitecSdk.versionName}")
        // A login before initialize, to print the answer for an uninitialized SDK.
        ZenvitecSdk.login(ZenvitecSdkUser("early"), listener("login before initialize"))
        ZenvitecSdk.initialize(app, BuzzBenefitConfig.Builder("example-app").build()) {
            println("  onCompleted: session ready, remote configs fetched")
        }
        // Printed as soon as initialize returns and before any idle, so onCompleted may not have
        // run yet.
        println("initialize -> isInitialized=${ZenvitecSdk.isInitialized}, isLoggedIn=${ZenvitecSdk.isLoggedIn}")

        ZenvitecSdk.login(ZenvitecSdkUser("user-1", ZenvitecSdkUser.Gender.FEMALE, 1990), listener("login user-1"))
        idle()
        println("after login user-1 -> isLoggedIn=${ZenvitecSdk.isLoggedIn}")
        // A login with an empty user id, made while user-1 is still logged in.
        ZenvitecSdk.login(ZenvitecSdkUser("", ZenvitecSdkUser.Gender.MALE, 1985), listener("login \"\""))
        idle()
        println("after login \"\" -> isLoggedIn=${ZenvitecSdk.isLoggedIn}")
        ZenvitecSdk.login(ZenvitecSdkUser("user-2", ZenvitecSdkUser.Gender.MALE, 1985), listener("login user-2"))
        idle()
        println("after login user-2 -> isLoggedIn=${ZenvitecSdk.isLoggedIn}")
        // The logout is followed by idle, so any work it posts to the main thread runs before the
        // check.
        ZenvitecSdk.logout()
        idle()
        println("after logout -> isLoggedIn=${ZenvitecSdk.isLoggedIn}")
    }

    private fun permission() {
        println("BuzzPermission")
        // The permission is not yet held here; the lines below take the activity this request
        // started and answer it with a denial.
        BuzzPermission().requestNotificationPermissionIfNeeded(app).subscribe { status -> println("  request (not held, user refuses) -> $status") }
        // Builds PermissionActivity from the intent the request started; this fails if nothing was
        // started.
        val activity = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val asked = shadowOf(activity).lastRequestedPermission
        // The denial is returned with the same request code and permissions that were asked for,
        // so the activity matches it to its request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Granted here, so both calls below see the permission as held.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        BuzzPermission().requestNotificationPermissionIfNeeded(app).subscribe { status -> println("  request (held) -> $status") }
        BuzzPermission().startSettingsActivityForNotification(app).subscribe { status -> println("  settings route (held) -> $status") }
    }

    private fun settingsMonitor() {
        println("SettingsMonitor")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Clears earlier starts, so any relaunch found below comes from the monitor.
        shadowOf(app).clearNextStartedActivities()
        var polls = 0
        // hasSet counts calls and returns true from the third on, so polling ends on poll 3; the
        // requestCode read below shows whether 7 is carried into the relaunch intent.
        object : SettingsMonitor(activity, null, 7) {
            override fun hasSet(activity: Activity) = ++polls >= 3
        }.run()
        var relaunch = shadowOf(activity).nextStartedActivity
        // Retries up to 20 idle rounds, each sleeping at least 200 ms, until the monitor starts an
        // activity.
        repeat(20) {
            if (relaunch == null) {
                idle()
                relaunch = shadowOf(activity).nextStartedActivity
            }
        }
        println("  hasSet true on poll $polls -> relaunch ${relaunch?.component?.className}, " +
            "result=${relaunch?.getBooleanExtra(SettingsMonitor.KEY_SETTINGS_RESULT, false)}, " +
            "requestCode=${relaunch?.getIntExtra(SettingsMonitor.KEY_SETTINGS_REQUEST_CODE, 0)}")
    }

    private fun interstitial() {
        println("AvatyeInterstitialLoader")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val loader = AvatyeInterstitialLoader(activity, activity.lifecycleScope)
        // Both coroutines are launched on the lifecycle scope and run when the main looper is
        // idled below.
        activity.lifecycleScope.launch { println("  load [] -> ${loader.loadAvatyeInterstitialAd(emptyList())}") }
        activity.lifecycleScope.launch {
            // An empty id, a no-fill id and a numeric id, to show how the loader handles each of
            // them in turn.
            println("  open [\"\", \"no-fill\", \"123\"] -> ${loader.openAvatyeInterstitialAd(listOf("", "no-fill", "123"))}")
        }
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        println("  ad shown: ${dialog.isShowing}; the user taps the close button")
        // Searches by content description; single() throws unless exactly one view matches close.
        val close = ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
        close.single().performClick()
        idle()
    }

    private fun remoteConfigs() {
        println("Remote configs")
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"configs":[{"key":"theme","value":"dark"},{"key":"banner","value":"on"}]}"""))
            // Retrofit points at the local server, so the request the client makes can be read
            // back below.
            val retrofit = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create()).build()
            println("  fetchRemoteConfigs -> ${runBlocking { ConfigsApiClient("example-app", retrofit).fetchRemoteConfigs() }}")
            // takeRequest returns the request the server received, here printing the path the
            // client called.
            println("  request: ${server.takeRequest().path}")
        }
        val theme = stringPreferencesKey("theme")
        runBlocking {
            // Writes the value, then reads the store's first emitted snapshot back within the same
            // runBlocking.
            app.configsDataStore.edit { it[theme] = "dark" }
            println("  configsDataStore theme -> ${app.configsDataStore.data.first()[theme]}")
        }
    }
}
