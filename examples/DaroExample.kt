/*
 * Runs the DARO ad SDK end to end against a local DaroServer started with a JSON list of ad units.
 * The server's URL goes to the SDK through a system property before Daro.init. After init, the
 * test reads back what the SDK stored and applies consent. It then loads and shows each ad format,
 * with taps and closes driven by finding tagged views and waiting with pump. Listeners print with
 * a tag prefix. At the end the events the server collected are listed, the views are destroyed and
 * the server is stopped.
 */
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.IronSource
import com.vungle.ads.VunglePrivacySettings
import droom.daro.Daro
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.adunit.DaroLightPopupAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.adunit.DaroRewardedAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.listener.DaroInterstitialAdListener
import droom.daro.core.listener.DaroInterstitialAdLoaderListener
import droom.daro.core.listener.DaroLightPopupAdListener
import droom.daro.core.listener.DaroLightPopupAdLoaderListener
import droom.daro.core.listener.DaroRewardedAdListener
import droom.daro.core.listener.DaroRewardedAdLoaderListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroBannerSize
import droom.daro.core.model.DaroInterstitialAd
import droom.daro.core.model.DaroLightPopupAd
import droom.daro.core.model.DaroNativeAd
import droom.daro.core.model.DaroNativeAdBinder
import droom.daro.core.model.DaroRewardedAd
import droom.daro.core.model.DaroViewAd
import droom.daro.core.model.nativetemplate.DaroNativeAdTemplate
import droom.daro.loader.DaroBannerAdLoader
import droom.daro.loader.DaroInterstitialAdLoader
import droom.daro.loader.DaroLightPopupAdLoader
import droom.daro.loader.DaroNativeAdLoader
import droom.daro.loader.DaroRewardedAdLoader
import droom.daro.server.DaroServer
import droom.daro.view.DaroAdViewListener
import droom.daro.view.DaroBannerAdView
import droom.daro.view.DaroNativeAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Start of the DARO SDK: the local server replacement with six ad units, daro.api.url pointing at
 * it, Daro.init with the app in the foreground, and the ad-unit data the SDK got; then each ad format
 * through the AppLovin-MAX adapter, loaded and shown once (taps and closes done through the views),
 * an unknown key and a no-fill unit, and the events the server received.
 * MAX stand-in ids: 16 hex digits fill, the last four are the revenue in micro dollars.
 */
@RunWith(RobolectricTestRunner::class)
class DaroExample {
    /**
     * One shadow of the main looper serves the whole test; main-thread work the SDK queues runs
     * only when the test idles this looper.
     */
    private val main = shadowOf(Looper.getMainLooper())

    /**
     * Waits up to millis of real time, idling the main looper and sleeping 10 ms per round, and
     * stops as soon as until() is true. The check comes first, so a condition that is already true
     * returns without idling. With the default until, it always runs the full time: 1500 ms is
     * about 150 rounds.
     */
    private fun pump(millis: Long = 1500, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        while (!until() && System.currentTimeMillis() < end) {
            main.idle()
            Thread.sleep(10)
        }
    }

    private fun info(i: DaroAdInfo) = "network=${i.networkName}, latency=${i.latency}ms"
    /**
     * Only the first line of the message is printed. An empty message still gives one empty line,
     * so first() does not throw.
     */
    private fun err(e: DaroAdLoadError) = "code=${e.code}, message=${e.message.lines().first()}"
    /**
     * Returns a printer rather than printing, so a listener can keep it and prefix each of its
     * callbacks with the same tag.
     */
    private fun log(tag: String) = { s: String -> println("  [$tag] $s") }

    /**
     * Shared by the banner and native views; each callback prints through the given printer.
     */
    private fun viewListener(p: (String) -> Unit) = object : DaroAdViewListener {
        override fun onAdLoadSuccess(ad: DaroViewAd, adInfo: DaroAdInfo) = p("onAdLoadSuccess ${info(adInfo)}")
        override fun onAdLoadFail(err: DaroAdLoadError) = p("onAdLoadFail ${err(err)}")
        override fun onAdImpression(adInfo: DaroAdInfo) = p("onAdImpression")
        override fun onAdClicked(adInfo: DaroAdInfo) = p("onAdClicked")
    }

    /**
     * The !! fails the test if no view under root carries the tag, for example when the ad has not
     * rendered yet.
     */
    private fun tap(root: View, tag: String) = root.findViewWithTag<View>(tag)!!.performClick()

    @Test
    fun run() {
        // Each entry maps a DARO key to a mediation unit id and a refresh interval; the top level
        // adds the mediation platform name and a fee rate of 0.3.
        val server = DaroServer(
            """{"adUnits": [
                 {"daroAdUnitId": "banner-home", "mediationAdUnitId": "b4a1e0c2d3f401f4", "refreshInterval": 30},
                 {"daroAdUnitId": "mrec-feed", "mediationAdUnitId": "c0ffee00c0ffee64", "refreshInterval": 0},
                 {"daroAdUnitId": "native-feed", "mediationAdUnitId": "a1a1a1a1a1a100c8", "refreshInterval": 0},
                 {"daroAdUnitId": "inter-stage", "mediationAdUnitId": "1234abcd1234abcd", "refreshInterval": 0},
                 {"daroAdUnitId": "reward-shop", "mediationAdUnitId": "0a0b0c0d0e0f2710", "refreshInterval": 0},
                 {"daroAdUnitId": "inter-nofill", "mediationAdUnitId": "unfilled-unit", "refreshInterval": 0}],
               "mediationPlatform": "darom", "feeRate": 0.3}""",
            appKey = "local-daro-app-key"
        ).start()
        // Set before both the early loader and Daro.init, so both already run with this property
        // in place.
        System.setProperty("daro.api.url", server.url)
        println("server replacement at  ${server.url}")
        val app = RuntimeEnvironment.getApplication()
        // what Android does at process start: the manifest's startup provider starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // A plain ComponentActivity serves as host for the ad views and as context for loaders and
        // shown ads.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Printed with the activity resumed, after the startup provider above has run.
        println("process lifecycle      -> ${ProcessLifecycleOwner.get().lifecycle.currentState}")
        // An empty FrameLayout becomes the content view; the banner and native views are added to
        // it later, so they are attached to a window.
        val root = FrameLayout(activity).also { activity.setContentView(it) }
        // the device id and SIM country the event logs send (Robolectric's phone has neither)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "example-android-id")
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("kr")

        println("== before Daro.init")
        // A load before Daro.init. Its listener overrides only onAdLoadFail, so only a failure
        // prints; a success here would print nothing.
        DaroInterstitialAdLoader(activity, DaroInterstitialAdUnit("inter-stage", "early")).apply {
            setListener(object : DaroInterstitialAdLoaderListener {
                override fun onAdLoadFail(err: DaroAdLoadError) = log("early interstitial")("onAdLoadFail ${err(err)}")
            })
            load()
        }

        println("== Daro.init")
        // The SDK's log reaches stdout only until init ends, so its debug lines appear in order
        // with the printed output.
        ShadowLog.stream = System.out // the SDK's debug log
        Daro.init(app, debugLogEnabled = true)
        var done = false
        // Registers the callback from an IO coroutine rather than from the test thread; pump then
        // waits up to 15 s of real time for done.
        CoroutineScope(Dispatchers.IO).launch { Daro.doOnInitialized { done = true } }
        pump(15_000) { done }
        ShadowLog.stream = null
        println("init finished          -> $done, server data applied: ${DaroInitializeInfoManager.isInitialized}")
        // unknown-key is absent from the server's list, to show what getAdUnitInfo returns for a
        // missing key.
        for (key in listOf("banner-home", "reward-shop", "unknown-key")) {
            println("getAdUnitInfo($key) -> ${DaroInitializeInfoManager.getAdUnitInfo(key)}")
        }
        println("selectedAdapterName    -> ${DaroInitializeInfoManager.selectedAdapterName}")
        println("feeRate                -> ${DaroInitializeInfoManager.feeRate}")
        println("selected adapter       -> ${Daro.selectedAdAdapter?.adapterName}")
        // A short wait so work that init posted to the main thread runs before the consent calls.
        pump(300)

        println("== consent")
        Daro.grantGdpr(activity, "gdpr-consent-string")
        Daro.rejectCCPA(activity, "1YYN")
        Daro.grantCOPPA(activity)
        // The values are read back from each network SDK's own settings, so the output shows what
        // the three Daro calls passed on.
        println("  AppLovin hasUserConsent=${AppLovinPrivacySettings.hasUserConsent}, doNotSell=${AppLovinPrivacySettings.isDoNotSell}")
        println("  Vungle gdpr=${VunglePrivacySettings.gdprStatus} ccpa=${VunglePrivacySettings.ccpaStatus} coppa=${VunglePrivacySettings.coppaStatus}")
        println("  InMobi ${InMobiSdk.gdprConsent}, IronSource consent=${IronSource.consent}, Fyber ${InneractiveAdManager.gdprConsent}/${InneractiveAdManager.gdprConsentString}")
        // Set before any of the ads below is loaded.
        Daro.setUserId(activity, "user-42")

        println("== banner view (banner-home, refreshed 1 s after its impression)")
        // refreshSeconds = 1 is set on the view right after construction, so a refresh can happen
        // within the 2.5 s wait below.
        val banner = DaroBannerAdView(activity, DaroBannerAdUnit("banner-home", "home", DaroBannerSize.Banner)).apply {
            refreshSeconds = 1
            setListener(viewListener(log("banner")))
        }
        root.addView(banner)
        // Waits up to 1.5 s for the view to get a child, meaning an ad view was added to it.
        pump { banner.childCount > 0 }
        pump(300)
        // Taps the ad view tagged max_ad, to produce a click event.
        tap(banner, "max_ad")
        // { false } is the same as the default, so this always waits the full 2.5 s, long enough
        // for a 1 s refresh.
        pump(2500) { false }
        // Turns refreshing off, so later sections see no further banner loads.
        banner.refreshSeconds = 0

        println("== MREC through DaroBannerAdLoader (mrec-feed)")
        // The MREC is loaded through a loader and never added to the layout; only the class of its
        // view is printed.
        DaroBannerAdLoader(activity, DaroBannerAdUnit("mrec-feed", "feed", DaroBannerSize.MREC)).apply {
            setListener(object : DaroAdLoadListener<DaroViewAd> {
                override fun onAdLoadSuccess(ad: DaroViewAd, adInfo: DaroAdInfo) =
                    log("mrec")("onAdLoadSuccess ${info(adInfo)}, view ${ad.view.javaClass.simpleName}")
            })
            load()
        }
        pump(500)

        println("== native view with the Banner template (native-feed)")
        val native = DaroNativeAdView(activity, DaroNativeAdUnit("native-feed", "feed")).apply {
            // The Banner template's colors are passed by position.
            setAdBinder(DaroNativeAdBinder.fromTemplate(activity, DaroNativeAdTemplate.Banner(
                Color.WHITE, Color.BLACK, Color.DKGRAY, Color.BLUE, Color.WHITE, Color.GRAY)))
            setListener(viewListener(log("native")))
        }
        root.addView(native)
        // Waits up to 1.5 s for the rendered native ad to be added to the view.
        pump { native.childCount > 0 }
        pump(300)
        // Clicks the native view's first child directly; nothing is looked up by tag here.
        native.getChildAt(0).performClick()
        pump(300)

        println("== native through DaroNativeAdLoader + buildViewAdWithBinder (Line template)")
        // Uses the same key as the native view with a different placement, and renders the ad only
        // through buildViewAdWithBinder inside the callback.
        DaroNativeAdLoader(activity, DaroNativeAdUnit("native-feed", "list")).apply {
            setListener(object : DaroAdLoadListener<DaroNativeAd> {
                override fun onAdLoadSuccess(ad: DaroNativeAd, adInfo: DaroAdInfo) {
                    val viewAd = ad.buildViewAdWithBinder(activity, DaroNativeAdBinder.fromTemplate(activity,
                        DaroNativeAdTemplate.Line(Color.WHITE, Color.BLACK, Color.LTGRAY, Color.BLACK)))
                    log("native loader")("rendered ${viewAd.view.javaClass.simpleName}")
                }
            })
            load()
        }
        pump(500)

        println("== interstitial (inter-stage)")
        DaroInterstitialAdLoader(activity, DaroInterstitialAdUnit("inter-stage", "stage")).apply {
            setListener(object : DaroInterstitialAdLoaderListener {
                // show is called from inside the load callback, so the ad appears as soon as the
                // load succeeds.
                override fun onAdLoadSuccess(ad: DaroInterstitialAd, adInfo: DaroAdInfo) {
                    log("interstitial")("onAdLoadSuccess ${info(adInfo)}")
                    ad.setListener(object : DaroInterstitialAdListener {
                        val p = log("interstitial")
                        override fun onShown(adInfo: DaroAdInfo) = p("onShown")
                        override fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError) = p("onFailedToShow ${error.message}")
                        override fun onDismiss(adInfo: DaroAdInfo) = p("onDismiss")
                        override fun onAdImpression(adInfo: DaroAdInfo) = p("onAdImpression")
                        override fun onAdClicked(adInfo: DaroAdInfo) = p("onAdClicked")
                    })
                    ad.setPaidEventListenerForExample(log("interstitial"))
                    ad.show(activity)
                }
            })
            load()
        }
        // getLatestDialog is null until a dialog exists, hence the safe call; the wait ends when
        // one is showing or after 1.5 s.
        pump { ShadowDialog.getLatestDialog()?.isShowing == true }
        pump(300)
        // Taps the ad and then the close control in the same dialog's view tree; either tap fails
        // if its tag is missing.
        ShadowDialog.getLatestDialog().window!!.decorView.let { tap(it, "max_ad"); tap(it, "max_close") }
        pump(300)

        println("== rewarded (reward-shop)")
        DaroRewardedAdLoader(activity, DaroRewardedAdUnit("reward-shop", "shop")).apply {
            setListener(object : DaroRewardedAdLoaderListener {
                override fun onAdLoadSuccess(ad: DaroRewardedAd, adInfo: DaroAdInfo) {
                    log("rewarded")("onAdLoadSuccess ${info(adInfo)}")
                    ad.setListener(object : DaroRewardedAdListener {
                        val p = log("rewarded")
                        override fun onShown(adInfo: DaroAdInfo) = p("onShown")
                        override fun onEarnedReward(adInfo: DaroAdInfo, rewardItem: DaroRewardedAd.DaroRewardedItem) =
                            p("onEarnedReward ${rewardItem.amount} ${rewardItem.type}")
                        override fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError) = p("onFailedToShow ${error.message}")
                        override fun onDismiss(adInfo: DaroAdInfo) = p("onDismiss")
                        override fun onAdImpression(adInfo: DaroAdInfo) = p("onAdImpression")
                    })
                    ad.setPaidEventListenerForExample(log("rewarded"))
                    // Custom data is set before show, after the listeners.
                    ad.setCustomData("order-7")
                    ad.show(activity)
                }
            })
            load()
        }
        pump { ShadowDialog.getLatestDialog()?.isShowing == true }
        pump(300)
        // Moves the main looper's clock 6 s ahead at once, so any delayed main-thread tasks due
        // within that time run without real waiting; the close tap follows.
        main.idleFor(Duration.ofSeconds(6))
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "max_close")
        pump(300)

        println("== light popup (native-feed units, close button, then auto-dismiss)")
        // The popup unit reuses the native-feed key under its own placement.
        val popupUnit = DaroLightPopupAdUnit("native-feed", "exit")
        // Round 0 closes the popup with its button; round 1 only advances the clock 8 s, to show
        // whether it closes by itself.
        repeat(2) { round ->
            DaroLightPopupAdLoader(activity, popupUnit).apply {
                setListener(object : DaroLightPopupAdLoaderListener {
                    override fun onAdLoadSuccess(ad: DaroLightPopupAd, adInfo: DaroAdInfo) {
                        ad.setListener(object : DaroLightPopupAdListener {
                            val p = log("light popup $round")
                            override fun onShown(adInfo: DaroAdInfo) = p("onShown")
                            override fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError) = p("onFailedToShow ${error.message}")
                            override fun onDismiss(adInfo: DaroAdInfo) = p("onDismiss")
                            override fun onAdImpression(adInfo: DaroAdInfo) = p("onAdImpression")
                        })
                        ad.show(activity)
                    }
                })
                load()
            }
            pump { ShadowDialog.getLatestDialog()?.isShowing == true }
            pump(300)
            // The dialog is kept in a variable, so after the close or the wait the same dialog's
            // isShowing is printed.
            val dialog = ShadowDialog.getLatestDialog()
            if (round == 0) {
                // The close button is found by the SDK's own resource id, not by a tag.
                dialog.window!!.decorView.findViewById<View>(droom.daro.R.id.viewButtonClose)!!.performClick()
            } else {
                main.idleFor(Duration.ofSeconds(8))
            }
            pump(300)
            log("light popup $round")("showing after ${if (round == 0) "close button" else "8 s"}: ${dialog.isShowing}")
        }

        println("== unknown key and no fill")
        // One key is missing from the server's list; the other maps to the unfilled-unit mediation
        // id. Both listeners print only load failures.
        for (unit in listOf(DaroInterstitialAdUnit("no-such-unit", "x"), DaroInterstitialAdUnit("inter-nofill", "x"))) {
            DaroInterstitialAdLoader(activity, unit).apply {
                setListener(object : DaroInterstitialAdLoaderListener {
                    override fun onAdLoadFail(err: DaroAdLoadError) = log(unit.key)("onAdLoadFail ${err(err)}")
                })
                load()
            }
        }
        pump(1000)

        Daro.openDebugger(activity)
        pump(300)
        // getTextOfLatestToast prints null if the debugger showed no toast.
        println("== debugger: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
        // Waits up to 3 s of real time for at least 40 events to reach the server.
        pump(3000) { server.events.size >= 40 }
        println("== events the server received (${server.events.size}, sent 20 at a time)")
        // Each event must hold eventType and a payload with adUnitId and adFormat; a missing field
        // stops the loop with an exception.
        server.events.forEach { e ->
            val p = e.getAsJsonObject("payload")
            println("  ${e.get("eventType").asString} ${p.get("adUnitId").asString} ${p.get("adFormat").asString}")
        }
        banner.destroy()
        native.destroy()
        server.stop()
    }

    /**
     * An extension on DaroAd<*>, so the one helper serves both the interstitial and the rewarded
     * ad; it prints the amount, currency and precision it receives.
     */
    private fun droom.daro.core.model.DaroAd<*>.setPaidEventListenerForExample(p: (String) -> Unit) =
        setPaidEventListener { micro, currency, precision -> p("paid $micro $currency (precision $precision), fee taken off") }

}
