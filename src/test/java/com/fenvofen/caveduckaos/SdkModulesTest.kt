/*
 * Robolectric checks of the LINE, Adjoe and Zenvitec modules through MainActivity. A LINE login
 * leaves a pending promise that MainActivity settles from an activity result or a lineauth link,
 * while Adjoe and the Zenvitec hub wait for their init before acting.
 */
package com.fenvofen.caveduckaos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.widget.Button
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactApplicationContext
import com.linecorp.linesdk.auth.LineAuthenticationActivity
import com.zenvitec.buzzbenefit.benefithub.BuzzBenefitHub
import io.adjoe.sdk.PlaytimeCatalogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SdkModulesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Starts LINE's screen from login(), clicks [button] there and hands its result back to MainActivity. */
    private fun lineRoundTrip(activity: MainActivity, answer: Answer, button: Int): Intent {
        // login starts LINE's screen for a result, and 2002 is the request code MainActivity must
        // route back.
        module<LineLoginModule>().login(answer)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2002, started.requestCode)
        // Builds LINE's screen from the exact intent login sent, so its extras, such as the
        // channel id, are the ones under test.
        val screen = Robolectric.buildActivity(LineAuthenticationActivity::class.java, started.intent).setup().get()
        screen.findViewById<Button>(button)!!.performClick()
        // Handing the screen's result code and data to MainActivity is what settles the pending
        // login promise.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return started.intent
    }

    @Test
    fun lineLoginRoundTripThroughMainActivity() {
        val activity = startApp()
        val line = module<LineLoginModule>()
        val answer = Answer()
        // Before initialize, this login is rejected with NOT_INITIALIZED.
        line.login(answer)
        line.initialize("1650", answer)
        line.initialize("1650", answer)
        lineRoundTrip(activity, answer, android.R.id.button1)
        lineRoundTrip(activity, answer, android.R.id.button2)
        line.initialize("2000", answer)
        val intent = lineRoundTrip(activity, answer, android.R.id.button1)
        assertEquals("2000", intent.getStringExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID))
        line.login(answer)
        // A cancel that carries no data intent yields LOGIN_FAILED, not the CANCEL seen with
        // button2.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        val r = answer.results
        // Results by index: 0 is the reject, 1 and 2 the two initialize calls, 3 a token, 4 the
        // cancel, 5 the third initialize, 6 a token, 7 the empty cancel.
        assertEquals(listOf("NOT_INITIALIZED: LINE SDK not initialized. Call initialize() first.", "true", "true"), r.take(3))
        // The token's middle dot-separated part is URL-safe Base64 JSON, and its aud must match
        // the channel id given to initialize.
        val token = String(Base64.decode(r[3].split(".")[1], Base64.URL_SAFE))
        assertTrue(token, token.startsWith("""{"aud":"1650","scope":"profile openid email""""))
        assertEquals("CANCEL: Login canceled by user", r[4])
        assertTrue(String(Base64.decode(r[6].split(".")[1], Base64.URL_SAFE)).startsWith("""{"aud":"2000""""))
        assertEquals("LOGIN_FAILED: Login failed: no login result in the intent", r[7])
    }

    @Test
    fun lineauthLinkAtLaunchSettlesThePendingLogin() {
        startApp()
        val answer = Answer()
        module<LineLoginModule>().initialize("1650", answer)
        module<LineLoginModule>().login(answer)
        // A second MainActivity launched from a lineauth link resolves the pending login with the
        // link's id_token value.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("lineauth://result?id_token=t1"))).setup()
        assertEquals(listOf("true", "t1"), answer.results)
    }

    @Test
    fun adjoeActsOnlyAfterInitWithTheUsersGender() {
        startApp()
        val adjoe = module<AdjoeSdkModule>()
        // Before initialization, neither call starts an activity.
        adjoe.sendUserEvent("home")
        adjoe.showCatalog("home")
        assertNull(shadowOf(app).nextStartedActivity)
        val answer = Answer()
        // Each word maps to the paired gender in the init log, which also ends with the birth year
        // 1990.
        for ((word, gender) in listOf("Boy" to "MALE", "woman" to "FEMALE", "other" to "UNKNOWN")) {
            adjoe.initWithUser("u7", word, 1990, answer)
            val init = ShadowLog.getLogsForTag("Playtime").last().msg
            assertTrue(init, init.startsWith("init YOUR_ADJOE_SDK_HASH user=u7 gender=$gender") && init.endsWith("1990"))
        }
        adjoe.sendUserEvent("home")
        assertEquals("user event 14 subId=null placement=home user=u7", ShadowLog.getLogsForTag("Playtime").last().msg)
        adjoe.showCatalog("home")
        val catalog = shadowOf(app).nextStartedActivity
        assertEquals(PlaytimeCatalogActivity::class.java.name, catalog.component!!.className)
        assertEquals("home", catalog.getStringExtra(PlaytimeCatalogActivity.EXTRA_PLACEMENT))
        // Android requires NEW_TASK here because the catalog is started from the application
        // context.
        assertTrue(catalog.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // Opening the catalog also logs an ad click under SafeDK.
        assertTrue(ShadowLog.getLogsForTag("SafeDK").any { it.msg.startsWith("ad click") })
        val context = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext as ReactApplicationContext
        // initializeAnonymous on a new instance logs a user=null init; the four trues are the
        // three initWithUser calls and this one.
        AdjoeSdkModule(context).initializeAnonymous(answer)
        assertTrue(ShadowLog.getLogsForTag("Playtime").last().msg.startsWith("init YOUR_ADJOE_SDK_HASH user=null"))
        assertEquals(listOf("true", "true", "true", "true"), answer.results)
    }

    @Test
    fun benefitHubModuleThroughZenvitecSdk() {
        val activity = startApp()
        val hub = module<ZenvitecBenefitHubModule>()
        val answer = Answer()
        // Before initializeZenvitec, isLoggedIn resolves false, login rejects, and openBenefitHub
        // starts nothing.
        hub.isLoggedIn(answer)
        hub.login("u1", "male", 1990, answer)
        hub.openBenefitHub()
        assertNull(shadowOf(activity).nextStartedActivity)
        hub.initializeZenvitec(answer)
        hub.initializeZenvitec(answer)
        assertTrue(ShadowLog.getLogsForTag("ZenvitecModule").any { it.msg == "ZenvitecSdk already initialized, skipping" })
        hub.openBenefitHub()
        assertEquals(BuzzBenefitHub.HubActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // An empty user id fails with the listener's INVALID_USER_ID error type.
        hub.login("", null, null, answer)
        hub.login("u1", "female", 1990, answer)
        // Flushes main-looper work so the login has taken effect before isLoggedIn is asked; the
        // same holds after logout.
        shadowOf(Looper.getMainLooper()).idle()
        hub.isLoggedIn(answer)
        hub.logout()
        shadowOf(Looper.getMainLooper()).idle()
        hub.isLoggedIn(answer)
        assertEquals(listOf("false", "ZENVITEC_NOT_INITIALIZED: Zenvitec SDK not initialized. Call initializeZenvitec first.",
            "true", "true", "LOGIN_FAILED: INVALID_USER_ID", "true", "true", "false"), answer.results)
    }
}
