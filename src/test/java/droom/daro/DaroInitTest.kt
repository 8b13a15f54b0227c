/*
 * Tests SDK initialization against a local server made by startServer, with TestAdapter in place
 * of a mediation network. setUp resets the singletons, and tearDown lets the event-log writers
 * finish before stopping the server. Each test sets the process lifecycle with processState, runs
 * initAsync from an IO coroutine and polls the main looper with waitUntil. It then reads the init
 * info manager, the Room database, the preferences and TestAdapter's recorded calls.
 */
package droom.daro

import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.data.database.AdUnitInfoDatabase
import droom.daro.core.data.preference.DaroCorePreference
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.AdUnitInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroBannerSize
import droom.daro.core.model.DaroViewAd
import droom.daro.loader.DaroBannerAdLoader
import droom.daro.loader.DaroLightPopupAdImpl
import droom.daro.server.DaroServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DaroInitTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: DaroServer? = null

    @Before
    fun setUp() = resetDaro()

    @After
    fun tearDown() {
        settle()
        server?.stop()
    }

    @Test
    fun initInForegroundStoresServerDataAndStartsTheAdapter() {
        server = startServer(feeRate = 0.3f)
        processState()
        // Before init there is no adapter set up, so this id is expected not to reach TestAdapter;
        // only user-1 appears in the calls.
        Daro.setUserId(app, "too-early")
        assertTrue(initAsync(app))
        Daro.setUserId(app, "user-1")
        Daro.openDebugger(app)
        // Adapter calls can land after initAsync returns, so the test waits until all three have
        // been recorded.
        waitUntil { TestAdapter.calls.size == 3 }

        assertEquals(AdUnitInfo("m-banner-1", 30), DaroInitializeInfoManager.getAdUnitInfo("banner-1"))
        assertEquals("testmediation", DaroInitializeInfoManager.selectedAdapterName)
        assertEquals(0.3f, DaroInitializeInfoManager.feeRate)
        val rows = runBlocking { AdUnitInfoDatabase.getInstance(app).adUnitInfoEntityDao().getAll() }
        assertEquals(setOf("banner-1", "reward-1"), rows.map { it.daroAdUnitId }.toSet())
        assertEquals("testmediation", DaroCorePreference(app).selectedAdapter)
        assertEquals(0.3f, DaroCorePreference(app).feeRate)
        assertEquals(listOf("initializeSdk", "setUserId user-1", "openDebugger"), TestAdapter.calls)
    }

    @Test
    fun serverDownUsesTheStoredState() {
        server = startServer(feeRate = 0.2f)
        processState()
        assertTrue(initAsync(app))
        // This init finds no server and must rebuild its state from the database and preferences
        // the first init wrote.
        server?.stop()
        resetDaro()

        assertTrue(initAsync(app))
        assertTrue(DaroInitializeInfoManager.isInitialized)
        assertEquals(AdUnitInfo("m-reward-1", 0), DaroInitializeInfoManager.getAdUnitInfo("reward-1"))
        assertEquals(0.2f, DaroInitializeInfoManager.feeRate)
        assertEquals("testmediation", Daro.selectedAdAdapter?.adapterName)
    }

    @Test
    fun notInForegroundInitAsyncRefusesAndInitWaitsForTheAppToStart() {
        server = startServer()
        processState(Lifecycle.State.CREATED)
        // initAsync answers false while the process is only CREATED. init instead waits, and
        // idling shows it has not run yet.
        assertFalse(initAsync(app))
        Daro.init(app)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(DaroInitializeInfoManager.isInitialized)

        processState()
        // Moving the process to RESUMED lets the pending init go ahead.
        waitUntil { daroInitialized().value }
        assertTrue(DaroInitializeInfoManager.isInitialized)
    }

    @Test
    fun consentCallsReachEveryAdapter() {
        val second = TestAdapter()
        // Both adapters share the companion calls list. Because each consent call must reach every
        // registered adapter, each entry appears twice in order.
        Daro.registerDaroAdapterManually(second)
        try {
            Daro.grantCOPPA(app)
            Daro.rejectCOPPA(app)
            Daro.grantGdpr(app, "g")
            Daro.rejectGdpr(app, "g")
            Daro.grantCCPA(app, "c")
            Daro.rejectCCPA(app, "c")
        } finally {
            // Removed in finally so the extra adapter does not stay registered for later tests.
            Daro.adapters.remove(second)
        }
        val each = listOf("grantCOPPA", "rejectCOPPA", "grantGdpr g", "rejectGdpr g", "grantCCPA c", "rejectCCPA c")
        assertEquals(each.flatMap { listOf(it, it) }, TestAdapter.calls)
    }

    @Test
    fun loadFailsWithoutAdapterAndForAnUnknownUnit() {
        // The server names a platform that no registered adapter has, so no adapter is selected.
        server = startServer(platform = "other")
        processState()
        assertTrue(initAsync(app))
        assertNull(Daro.selectedAdAdapter)
        assertTrue(loadError("banner-1").startsWith("Adapter(other) is required"))

        server?.stop()
        resetDaro()
        server = startServer()
        assertTrue(initAsync(app))
        // The adapter is known this time, but the key is one the server did not list.
        assertEquals("AdUnit is not valid", loadError("no-such-unit"))
    }

    @Test
    fun paidEventsLoseTheServersFeeOnce() {
        server = startServer(feeRate = 0.3f)
        processState()
        assertTrue(initAsync(app))
        var micros = 0
        val viewAd = TestViewAd(View(app))
        viewAd.setPaidEventListener { micro, _, _ -> micros = micro }
        // 1000 micros at a fee rate of 0.3 gives 1000 × (1 − 0.3) = 700.
        viewAd.paid!!(1000, "USD", 0)
        assertEquals(700, micros)

        // the light popup wraps a view ad that already takes the fee off
        val popupViewAd = TestViewAd(View(app))
        DaroLightPopupAdImpl(popupViewAd, TestAdInfo, object : DaroAdListener {})
            .setPaidEventListener { micro, _, _ -> micros = micro }
        popupViewAd.paid!!(2000, "USD", 0)
        // 2000 × 0.7 = 1400; taking the fee twice would give 980.
        assertEquals(1400, micros)
    }

    /**
     * Loads a banner for key and returns the failure message, driving the main looper while it
     * waits. On a successful load, message stays null and waitUntil fails with "timed out" after
     * 15 s.
     */
    private fun loadError(key: String): String {
        var message: String? = null
        DaroBannerAdLoader(app, DaroBannerAdUnit(key, "test", DaroBannerSize.Banner)).apply {
            setListener(object : DaroAdLoadListener<DaroViewAd> {
                override fun onAdLoadFail(err: DaroAdLoadError) {
                    message = err.message
                }
            })
            load()
        }
        waitUntil { message != null }
        return message!!
    }
}
