/*
 * Shared setup for the SDK tests. It provides a recording adapter, a view ad and ad info to hand
 * back, a local server with two ad units, and helpers. The helpers reset the SDK singletons, set
 * the process lifecycle state and wait on the main looper. TestAdapter appends to one shared calls
 * list, which resetDaro clears, so tests can see what the SDK told its adapters. waitUntil drives
 * the main looper while other threads work, and initAsync and settle are built on it.
 */
package droom.daro

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.RoomDatabase
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.adunit.DaroRewardedAdUnit
import droom.daro.core.data.database.AdEventLogDatabase
import droom.daro.core.data.database.AdUnitInfoDatabase
import droom.daro.core.event.RemoteAdEventLogger
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.mediation.DaroAdapter
import droom.daro.core.mediation.InternalSingleAdLoader
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroViewAd
import droom.daro.server.DaroServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/** Adapter registered for tests in src/test/resources/META-INF/services; records what it is told. */
class TestAdapter : DaroAdapter() {
    /**
     * The tests show this name matched against the server's mediationPlatform: with "other", no
     * adapter is selected.
     */
    override val adapterName = "testmediation"
    override val logName = "test"
    override fun initializeSdk(application: Application, isDebugMode: Boolean) { calls += "initializeSdk" }
    override fun setUserId(context: Context, userId: String) { calls += "setUserId $userId" }
    override fun grantCCPA(context: Context, consentString: String) { calls += "grantCCPA $consentString" }
    override fun rejectCCPA(context: Context, consentString: String) { calls += "rejectCCPA $consentString" }
    override fun grantGdpr(context: Context, consentString: String) { calls += "grantGdpr $consentString" }
    override fun rejectGdpr(context: Context, consentString: String) { calls += "rejectGdpr $consentString" }
    override fun grantCOPPA(context: Context) { calls += "grantCOPPA" }
    override fun rejectCOPPA(context: Context) { calls += "rejectCOPPA" }
    override fun openDebugger(context: Context) { calls += "openDebugger" }
    /**
     * Banner loads succeed at once with a fresh TestViewAd; the other formats throw
     * IllegalStateException through error().
     */
    override fun buildInternalBannerSingleLoader(context: Context, adUnit: DaroBannerAdUnit) =
        object : InternalSingleAdLoader<DaroViewAd>(context, adUnit) {
            override suspend fun load(adLoadListener: DaroAdLoadListener<in DaroViewAd>, adListenerForEventLog: DaroAdListener) =
                adLoadListener.onAdLoadSuccess(TestViewAd(View(context)), TestAdInfo)
        }
    override fun buildInternalInterstitialSingleLoader(context: Context, adUnit: DaroInterstitialAdUnit) = error("no interstitial")
    override fun buildInternalNativeSingleLoader(context: Context, adUnit: DaroNativeAdUnit) = error("no native")
    override fun buildInternalRewardedSingleLoader(context: Context, adUnit: DaroRewardedAdUnit) = error("no rewarded")

    companion object {
        // Kept in the companion, so every TestAdapter instance adds to the same list. It is a
        // CopyOnWriteArrayList because init runs on Dispatchers.IO while the test thread reads the
        // list.
        val calls = CopyOnWriteArrayList<String>()
    }
}

class TestViewAd(override val view: View) : DaroViewAd() {
    /**
     * Holds the listener the SDK installs; tests call it directly to simulate a paid event.
     */
    var paid: ((Int, String, Int) -> Unit)? = null
    override fun destroy() {}
    override fun setListener(listener: DaroAdListener) {}
    override fun setPaidEventListenerInternal(listener: (micro: Int, currencyCode: String, precisionType: Int) -> Unit) {
        paid = listener
    }
}

object TestAdInfo : DaroAdInfo() {
    override val latency = 7
    override val networkName = "testnet"
}

const val APP_KEY = "local-daro-app-key"

/** Starts the server replacement with units banner-1 and reward-1 and points daro.api.url at it. */
fun startServer(platform: String = "testmediation", feeRate: Float = 0.3f): DaroServer =
    DaroServer(
        """{"adUnits": [{"daroAdUnitId": "banner-1", "mediationAdUnitId": "m-banner-1", "refreshInterval": 30},
            {"daroAdUnitId": "reward-1", "mediationAdUnitId": "m-reward-1", "refreshInterval": 0}],
            "mediationPlatform": "$platform", "feeRate": $feeRate}""", APP_KEY
    ).start().also { System.setProperty("daro.api.url", it.url) }

/** The SDK's singletons outlive a Robolectric test: back to a fresh process (files stay). */
fun resetDaro() {
    Daro.isInitCallNeeded = true
    Daro.selectedAdAdapter = null
    // Set through the flow reached by reflection.
    daroInitialized().value = false
    with(DaroInitializeInfoManager) {
        adUnitInfoMap.clear()
        initialized = false
        feeRate = 0f
        selectedAdapterName = null
    }
    // Closes and nulls each Room singleton, so the next getInstance opens a new database on the
    // same files.
    for (c in listOf(AdUnitInfoDatabase::class.java, AdEventLogDatabase::class.java)) {
        val instance = c.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as RoomDatabase?)?.close()
        instance.set(null, null)
    }
    // Marks the remote logger as not initialized, so the next init sets it up again.
    RemoteAdEventLogger::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(RemoteAdEventLogger, false)
    TestAdapter.calls.clear()
}

@Suppress("UNCHECKED_CAST")
fun daroInitialized() = Daro::class.java.getDeclaredField("initialized")
    .apply { isAccessible = true }.get(Daro) as MutableStateFlow<Boolean>

/** The process lifecycle's state (RESUMED: an activity is in the foreground). */
fun processState(state: Lifecycle.State = Lifecycle.State.RESUMED) {
    (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = state
}

/** Runs the main looper until [done] holds. */
fun waitUntil(timeoutMillis: Long = 15_000, done: () -> Boolean) {
    // A wall-clock deadline, 15,000 ms by default; after it, check throws IllegalStateException
    // with "timed out".
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle runs what other threads posted to the main looper, and the 10 ms sleep lets their
        // background work move on.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Lets the event-log writers finish: Robolectric drops the main looper's queue between tests. */
fun settle() = waitUntil { !RemoteAdEventLogger.mutex.isLocked }

/** Daro.initAsync as an app calls it, waiting for its result. */
fun initAsync(application: Application): Boolean {
    var result: Boolean? = null
    // Launched on Dispatchers.IO, so the main looper stays free for waitUntil to drive while
    // initAsync suspends.
    CoroutineScope(Dispatchers.IO).launch { result = Daro.initAsync(application) }
    waitUntil { result != null }
    // result is set once waitUntil has returned.
    return result!!
}
