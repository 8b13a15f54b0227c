/*
 * Tests the SDK facade under Robolectric. It covers initialize wiring the app id into the booster,
 * BI and benefit singletons, and login building the session and calling back on the main thread.
 * It also covers logout, failures before initialize, and switches set before initialize. The io
 * scheduler is replaced with trampoline so Rx io work runs on the calling thread, leaving only
 * main-thread posts for idle to run. newProcess resets static fields by reflection, so each test,
 * and the second half of the first test, behaves like a fresh process while stored data survives.
 */
package com.zenvitec.sdk

import android.os.Looper
import com.zenvitec.booster.external.BuzzBooster
import com.zenvitec.buzzad.benefit.BenefitBI
import com.zenvitec.buzzad.benefit.BuzzAdBenefitBase
import com.zenvitec.buzzad.benefit.BuzzBenefitInternal
import com.zenvitec.buzzbenefit.BuzzBenefitConfig
import io.reactivex.Completable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZenvitecSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val config = BuzzBenefitConfig.Builder("app-1").build()
    private val events = mutableListOf<String>()
    private val listener = object : ZenvitecSdkLoginListener {
        override fun onSuccess() {
            events += "success on main: ${Looper.myLooper() == Looper.getMainLooper()}"
        }

        override fun onFailure(errorType: ZenvitecSdkLoginListener.ErrorType) {
            events += errorType.name
        }
    }

    /** The SDK keeps its state for the whole process: each test starts as a new process (stored data stays). */
    @Before
    fun newProcess() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Sets a static field by reflection, passing null as the receiver. Each name must match a
        // declared field, or getDeclaredField throws NoSuchFieldException.
        fun clear(cls: Class<*>, field: String, value: Any?) = cls.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        listOf("application" to null, "loggedIn" to false, "buzzBoosterEnabled" to true, "buzzInsightEnabled" to true)
            .forEach { (field, value) -> clear(ZenvitecSdk::class.java, field, value) }
        clear(BuzzBenefitInternal::class.java, "instance", null)
        clear(BuzzAdBenefitBase::class.java, "instance", null)
        BuzzAdBenefitBase.isBuzzInsightEnabled = true
        clear(BuzzBooster::class.java, "instance", null)
        // Set back to true because disableBuzzInsight in another test turns it off, and the value
        // would otherwise carry into the next test.
        clear(BuzzBooster::class.java, "isBuzzInsightEnabled", true)
        clear(BenefitBI::class.java, "appId", null)
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun initializeSetsUpOnceAndRestoresTheStoredLogin() {
        ZenvitecSdk.initialize(app, config)
        assertTrue(ZenvitecSdk.isInitialized)
        assertFalse(ZenvitecSdk.isLoggedIn)
        assertEquals("app-1", BuzzBooster.getInstance().config.appId)
        assertEquals("app-1", BenefitBI.appId)
        val instance = BuzzBenefitInternal.getInstance()
        // init with a different config hands back the same instance, so setup happens only once.
        assertSame(instance, BuzzBenefitInternal.init(app, BuzzBenefitConfig.Builder("app-2").build()) {})
        ZenvitecSdk.login(ZenvitecSdkUser("u1", ZenvitecSdkUser.Gender.FEMALE, 1990))
        idle()

        // Stored data is kept but the statics are fresh, and initialize alone is expected to
        // restore the login of u1.
        newProcess()
        ZenvitecSdk.initialize(app, config)
        assertTrue(ZenvitecSdk.isLoggedIn)
        assertEquals("u1", BuzzBooster.getInstance().user?.userId)
    }

    @Test
    fun loginMakesTheSessionOnTheMainThreadAndLogoutEndsIt() {
        ZenvitecSdk.initialize(app, config)
        ZenvitecSdk.login(ZenvitecSdkUser("u1", ZenvitecSdkUser.Gender.MALE, 1990, true, listOf("level" to 3)), listener)
        val booster = BuzzBooster.getInstance()
        // BuzzBooster gets the user at once, its token once the session is made
        assertEquals("u1", booster.user?.userId)
        assertEquals(3, booster.user?.properties?.get("level"))
        assertEquals(true, booster.user?.optInMarketing)
        // There is no token and no login yet, until idle runs what the session work posted to the
        // main looper.
        assertNull(booster.authorizationToken)
        assertFalse(ZenvitecSdk.isLoggedIn)
        idle()
        assertEquals(listOf("success on main: true"), events)
        assertTrue(ZenvitecSdk.isLoggedIn)
        assertNotNull(booster.authorizationToken)

        ZenvitecSdk.logout()
        idle()
        assertFalse(ZenvitecSdk.isLoggedIn)
        assertNull(booster.user)
    }

    @Test
    fun loginFailsBeforeInitializeAndForAnEmptyUserId() {
        ZenvitecSdk.login(ZenvitecSdkUser("u1"), listener)
        assertEquals(listOf("NOT_INITIALIZED"), events)
        ZenvitecSdk.initialize(app, config)
        ZenvitecSdk.login(ZenvitecSdkUser("u1"), listener)
        idle()
        // Expected to fail at once with INVALID_USER_ID. After idle, the earlier u1 session is
        // expected to be logged out.
        ZenvitecSdk.login(ZenvitecSdkUser(""), listener)
        assertEquals(listOf("NOT_INITIALIZED", "success on main: true", "INVALID_USER_ID"), events)
        idle()
        assertFalse(ZenvitecSdk.isLoggedIn)
    }

    @Test
    fun sessionReadyRunsTheRemoteConfigCallsThenOnCompleted() {
        var completed = 0
        ZenvitecSdk.initialize(app, config) { completed++ }
        idle()
        // The callback waits for a session, so initialize alone runs nothing.
        assertEquals(0, completed)
        ZenvitecSdk.login(ZenvitecSdkUser("u1"))
        idle()
        assertEquals(1, completed)
    }

    @Test
    fun switchesCalledBeforeInitialize() {
        val thread = Thread.currentThread()
        val uncaught = mutableListOf<Throwable>()
        val previous = thread.uncaughtExceptionHandler
        // Collects anything that would otherwise crash the thread, so the test can check that
        // nothing reaches it.
        thread.setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            ZenvitecSdk.disableBuzzBooster()
            ZenvitecSdk.disableBuzzInsight()
            ZenvitecSdk.delegateRxErrorHandler()
            ZenvitecSdk.initialize(app, config)
            ZenvitecSdk.login(ZenvitecSdkUser("u1"), listener)
            idle()
            assertTrue(ZenvitecSdk.isLoggedIn)
            // With the booster disabled no instance is made, so getInstance throws.
            assertThrows(IllegalStateException::class.java) { BuzzBooster.getInstance() }
            assertFalse(BuzzAdBenefitBase.getInstance().isBuzzBoosterEnabled)
            assertFalse(BuzzBooster.isBuzzInsightEnabled)
            // With insight disabled, the app id never reaches BI.
            assertNull(BenefitBI.appId)
            // an Rx error nobody handles goes to the delegated handler, not to the thread
            Completable.error(IllegalStateException("unhandled")).subscribe()
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            // Restored in finally so a failing assertion does not leave the collector installed on
            // the test thread.
            thread.uncaughtExceptionHandler = previous
        }
    }
}
