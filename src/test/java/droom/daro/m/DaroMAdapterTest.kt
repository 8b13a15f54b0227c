package droom.daro.m

import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.IronSource
import com.vungle.ads.VunglePrivacySettings
import droom.daro.APP_KEY
import droom.daro.Daro
import droom.daro.R
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.adunit.DaroLightPopupAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.adunit.DaroRewardedAdUnit
import droom.daro.core.event.RemoteAdEventLogger
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.listener.DaroInterstitialAdListener
import droom.daro.core.listener.DaroInterstitialAdLoaderListener
import droom.daro.core.listener.DaroLightPopupAdListener
import droom.daro.core.listener.DaroLightPopupAdLoaderListener
import droom.daro.core.listener.DaroRewardedAdListener
import droom.daro.core.listener.DaroRewardedAdLoaderListener
import droom.daro.core.model.AdUnitInfo
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroBannerSize
import droom.daro.core.model.DaroInterstitialAd
import droom.daro.core.model.DaroLightPopupAd
import droom.daro.core.model.DaroLightPopupAdOptions
import droom.daro.core.model.DaroNativeAd
import droom.daro.core.model.DaroNativeAdBinder
import droom.daro.core.model.DaroRewardedAd
import droom.daro.core.model.DaroViewAd
import droom.daro.core.model.nativetemplate.DaroNativeAdTemplate
import droom.daro.initAsync
import droom.daro.loader.DaroInterstitialAdLoader
import droom.daro.loader.DaroLightPopupAdLoader
import droom.daro.loader.DaroNativeAdLoader
import droom.daro.loader.DaroRewardedAdLoader
import droom.daro.processState
import droom.daro.resetDaro
import droom.daro.server.DaroServer
import droom.daro.view.DaroAdViewListener
import droom.daro.view.DaroBannerAdView
import droom.daro.view.DaroNativeAdView
import droom.daro.waitUntil
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Each ad format from its public class through DaroMMediationAdManager to the MAX stand-in and back. */
@RunWith(RobolectricTestRunner::class)
class DaroMAdapterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = shadowOf(Looper.getMainLooper())
    /**
     * Callbacks append here while waitUntil polls the size; a copy-on-write list can be read and
     * appended from different threads without locking.
     */
    private val calls = CopyOnWriteArrayList<String>()
    private lateinit var server: DaroServer
    private lateinit var controller: ActivityController<ComponentActivity>
    private val activity get() = controller.get()

    // MAX stand-in: 16 hex digits fill, the last four are the revenue in micros; other ids get no fill
    @Before
    fun setUp() {
        resetDaro()
        // By the rule above, inter's id ends in 03e8, which is 1000 micros, and with feeRate 0.3
        // the paid callback reports 700. Reward's id starts with 0a, so its reward is 10 coins.
        // Unfilled is not 16 hex digits, so MAX answers 204 no fill.
        server = DaroServer(
            """{"adUnits": [{"daroAdUnitId": "banner", "mediationAdUnitId": "b4a1e0c2d3f401f4"},
                {"daroAdUnitId": "native", "mediationAdUnitId": "a1a1a1a1a1a100c8"},
                {"daroAdUnitId": "inter", "mediationAdUnitId": "1234abcd123403e8"},
                {"daroAdUnitId": "reward", "mediationAdUnitId": "0a0b0c0d0e0f2710"},
                {"daroAdUnitId": "nofill", "mediationAdUnitId": "unfilled"}],
                "mediationPlatform": "darom", "feeRate": 0.3}""", APP_KEY
        ).start()
        // Set after the server has started and before initAsync runs below.
        System.setProperty("daro.api.url", server.url)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-android-id")
        // Sets kr as the SIM country that TelephonyManager reports.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("kr")
        processState()
        assertTrue(initAsync(app))
        // Robolectric's setup() takes the activity through create, start and resume, so ads can be
        // shown over it and the banner test can later pause, stop and destroy it.
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        // an event write cut off by the end of the test would keep the shared event-log lock
        waitUntil { main.isIdle && !RemoteAdEventLogger.mutex.isLocked }
        server.stop()
    }

    private fun rec(call: String) { calls += call }

    /**
     * One object serves every ad listener interface used here. The load error's code and message
     * go into the recorded string, so failures are compared by text.
     */
    private val listener = object : DaroAdViewListener, DaroInterstitialAdListener, DaroRewardedAdListener,
        DaroLightPopupAdListener {
        override fun onAdLoadSuccess(ad: DaroViewAd, adInfo: DaroAdInfo) = rec("loaded ${adInfo.networkName}")
        override fun onAdLoadFail(err: DaroAdLoadError) = rec("failed ${err.code} ${err.message}")
        override fun onAdImpression(adInfo: DaroAdInfo) = rec("impression")
        override fun onAdClicked(adInfo: DaroAdInfo) = rec("click")
        override fun onShown(adInfo: DaroAdInfo) = rec("shown")
        override fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError) = rec("not shown")
        override fun onDismiss(adInfo: DaroAdInfo) = rec("dismissed")
        override fun onEarnedReward(adInfo: DaroAdInfo, rewardItem: DaroRewardedAd.DaroRewardedItem) =
            rec("reward ${rewardItem.amount} ${rewardItem.type}")
    }

    /**
     * On success, sets the shared listener and a paid listener before show, so the display's
     * impression and revenue reach calls; with show = false it records loaded instead.
     */
    private fun interstitial(key: String, show: Boolean = true) =
        DaroInterstitialAdLoader(activity, DaroInterstitialAdUnit(key, "stage")).apply {
            setListener(object : DaroInterstitialAdLoaderListener {
                override fun onAdLoadFail(err: DaroAdLoadError) = listener.onAdLoadFail(err)
                override fun onAdLoadSuccess(ad: DaroInterstitialAd, adInfo: DaroAdInfo) {
                    ad.setListener(listener)
                    ad.setPaidEventListener { micros, currency, precision -> rec("paid $micros $currency $precision") }
                    if (show) ad.show(activity) else rec("loaded")
                }
            })
            load()
        }

    private fun rewarded(key: String) = DaroRewardedAdLoader(activity, DaroRewardedAdUnit(key, "shop")).apply {
        setListener(object : DaroRewardedAdLoaderListener {
            override fun onAdLoadFail(err: DaroAdLoadError) = listener.onAdLoadFail(err)
            override fun onAdLoadSuccess(ad: DaroRewardedAd, adInfo: DaroAdInfo) {
                ad.setListener(listener)
                ad.setCustomData("order-7")
                ad.show(activity)
            }
        })
        load()
    }

    private fun dialogView(tag: String): View = ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag(tag)!!

    @Test
    fun bannerViewImpressesClicksRefreshesAfterItsImpressionAndEndsWithItsActivity() {
        val view = DaroBannerAdView(activity, DaroBannerAdUnit("banner", "home", DaroBannerSize.MREC))
        // A one-second refresh lets waitUntil see a second load.
        view.refreshSeconds = 1
        view.setListener(listener)
        activity.setContentView(view)
        main.idle()
        // The MREC size maps to the MAX MREC format, and a tap on the creative's max_ad view is
        // reported as a click.
        val first = view.getChildAt(0) as MaxAdView
        assertSame(MaxAdFormat.MREC, first.adFormat)
        first.findViewWithTag<View>("max_ad").performClick()
        assertEquals(listOf("loaded AppLovin", "impression", "click"), calls)

        // The refresh adds a second load and impression, five entries in all, and the banner puts
        // a new MaxAdView in place of the first.
        waitUntil { calls.size == 5 }
        assertEquals(listOf("loaded AppLovin", "impression"), calls.drop(3))
        val second = view.getChildAt(0) as MaxAdView
        assertNotSame(first, second)
        // Destroying the activity must end the banner, so its current MaxAdView is left with no
        // children.
        controller.pause().stop().destroy()
        assertEquals(0, second.childCount)
    }

    @Test
    fun bannerPreloadGoesToTheNextMatchingView() {
        val unit = DaroBannerAdUnit("banner", "home", DaroBannerSize.Banner)
        // Preloads for the unit before any view of it exists; the view created next must take that
        // ad.
        DaroBannerAdView.requestPreload(activity, unit)
        main.idle()
        // from now on a load of its own would fail: the view must take the preloaded ad
        DaroInitializeInfoManager.adUnitInfoMap["banner"] = AdUnitInfo("", null)
        val view = DaroBannerAdView(activity, unit).apply { setListener(listener) }
        activity.setContentView(view)
        main.idle()
        // Sorted because the order of impression and load callbacks is not checked; the Banner
        // size gives the MAX BANNER format.
        assertEquals(listOf("impression", "loaded AppLovin"), calls.sorted())
        assertSame(MaxAdFormat.BANNER, (view.getChildAt(0) as MaxAdView).adFormat)
    }

    @Test
    fun nativeViewRendersTheAdWithALayoutBinderAndEachTemplate() {
        val binders = listOf(
            DaroNativeAdBinder.Builder(activity, R.layout.layout_native_banner_ad)
                .setTitleViewId(R.id.viewTitle).setCallToActionViewId(R.id.viewCtaBtn).build(),
            DaroNativeAdBinder.fromTemplate(activity, DaroNativeAdTemplate.Banner(1, 2, 3, 4, 5, 6)),
            DaroNativeAdBinder.fromTemplate(activity, DaroNativeAdTemplate.Line(1, 2, 3, 4)),
        )
        for (binder in binders) {
            // Cleared so each binder's pass is checked on its own.
            calls.clear()
            val view = DaroNativeAdView(activity, DaroNativeAdUnit("native", "feed"))
            view.setAdBinder(binder)
            view.setListener(listener)
            activity.setContentView(view)
            main.idle()
            assertEquals("Ad a1a1a1a1a1a100c8", binder.view.requireViewById<TextView>(R.id.viewTitle).text)
            // A click on the view's first child must reach the listener as a click, alongside the
            // load and the impression.
            view.getChildAt(0).performClick()
            assertEquals(listOf("click", "impression", "loaded AppLovin"), calls.sorted())
        }
    }

    @Test
    fun nativeLoaderAdRendersIntoTheCallersBinderAndReportsAClick() {
        val binder = DaroNativeAdBinder.Builder(activity, R.layout.layout_native_banner_ad)
            .setTitleViewId(R.id.viewTitle).setCallToActionViewId(R.id.viewCtaBtn).build()
        // The loader hands over the ad without a view. buildViewAdWithBinder renders it into the
        // caller's binder, and a click on that view is reported through the ad's listener.
        DaroNativeAdLoader(activity, DaroNativeAdUnit("native", "feed")).apply {
            setListener(object : DaroAdLoadListener<DaroNativeAd> {
                override fun onAdLoadFail(err: DaroAdLoadError) = listener.onAdLoadFail(err)
                override fun onAdLoadSuccess(ad: DaroNativeAd, adInfo: DaroAdInfo) {
                    rec("loaded ${adInfo.networkName}")
                    ad.setListener(listener)
                    ad.buildViewAdWithBinder(activity, binder).view.performClick()
                }
            })
            load()
        }
        main.idle()
        assertEquals("Ad a1a1a1a1a1a100c8", binder.view.requireViewById<TextView>(R.id.viewTitle).text)
        assertEquals(listOf("loaded AppLovin", "click"), calls)
    }

    @Test
    fun interstitialShowsOverTheActivityWithTheFeeTakenOffItsRevenue() {
        interstitial("inter")
        main.idle()
        dialogView("max_ad").performClick()
        dialogView("max_close").performClick()
        main.idle()
        assertEquals(listOf("shown", "impression", "paid 700 USD 3", "click", "dismissed"), calls)
    }

    @Test
    fun rewardedCarriesCustomDataAndRewardsAfterFiveSeconds() {
        rewarded("reward")
        main.idle()
        assertTrue((dialogView("max_ad") as TextView).text.contains("custom data: order-7"))
        main.idleFor(Duration.ofSeconds(5))
        dialogView("max_close").performClick()
        main.idle()
        assertEquals(listOf("shown", "impression", "reward 10 coins", "dismissed"), calls)
    }

    @Test
    fun lightPopupShowsTheUnitsOptionsClosesWithItsButtonAndDismissesItselfAfter8s() {
        // The light popup loads through the native unit and shows the close button text from its
        // options.
        val loader = DaroLightPopupAdLoader(activity, DaroLightPopupAdUnit("native", "exit", DaroLightPopupAdOptions(closeButtonText = "Skip")))
        loader.setListener(object : DaroLightPopupAdLoaderListener {
            override fun onAdLoadSuccess(ad: DaroLightPopupAd, adInfo: DaroAdInfo) {
                ad.setListener(listener)
                ad.show(activity)
            }
        })
        loader.load()
        main.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Skip", dialog.requireViewById<TextView>(R.id.viewCloseBtnText).text)
        assertEquals("Ad a1a1a1a1a1a100c8", dialog.requireViewById<TextView>(R.id.viewTitle).text)
        // a second popup over the first: the first keeps its own content
        loader.load()
        main.idle()
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
        assertEquals("Ad a1a1a1a1a1a100c8", dialog.requireViewById<TextView>(R.id.viewTitle).text)
        // The close button dismisses only the first popup; the second stays open.
        dialog.requireViewById<View>(R.id.viewButtonClose).performClick()
        main.idle()
        assertFalse(dialog.isShowing)

        loader.load()
        main.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The third popup is left alone to dismiss itself after 8 seconds, and the still-open
        // second one does too. So three popups each give shown, impression and dismissed.
        main.idleFor(Duration.ofSeconds(8))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("dismissed", "impression", "shown").flatMap { listOf(it, it, it) }, calls.sorted())
    }

    @Test
    fun loadBeforeInitFailsOnceWithMinus2() {
        // Sets Daro to need init again, so this load must fail exactly once with code -2.
        Daro.isInitCallNeeded = true
        interstitial("inter", show = false)
        main.idle()
        assertEquals(listOf("failed -2 Daro.init() must be called before load()"), calls)
    }

    /**
     * Everything the server received plus everything still stored, each row parsed from its JSON,
     * so each event counts once whether sent or not.
     */
    private fun events(): List<JsonObject> = server.events + runBlocking { RemoteAdEventLogger.adEventLogDao.getAll() }
        .map { JsonParser().parse(it.eventJson).asJsonObject }

    /**
     * Counts events of one type whose payload matches the given Daro ad unit key and format.
     */
    private fun count(type: String, key: String, format: String) = events().count { event ->
        event["eventType"].asString == type && event["payload"].asJsonObject.let {
            it["adUnitId"].asString == key && it["adFormat"].asString == format
        }
    }

    @Test
    fun failedInterstitialIsNotRetriedRewardedIsRetried5TimesAndEveryEventReachesTheServer() {
        // what earlier tests left stored is resent at init: start from an empty store
        waitUntil { events().size == server.events.size }
        // With the store empty, clearing the batches leaves server.events holding only what this
        // test sends.
        server.batches.clear()
        interstitial("nofill")
        main.idle()
        // Only the first line of each failure text is compared; the interstitial is not retried,
        // so a single failure is recorded.
        assertEquals(listOf("failed 204 MAX returned no fill for unfilled"), calls.map { it.lines()[0] })
        rewarded("nofill")
        main.idle()
        // The rewarded failure is not reported yet. After 10 s of main-looper time it is reported
        // once, after a first request and 5 retries, each logging a request and an error: the 6
        // and 6 checked below.
        assertEquals(1, calls.size)
        main.idleFor(Duration.ofSeconds(10))
        assertEquals(2, calls.size)
        interstitial("inter")
        main.idle()
        dialogView("max_ad").performClick()
        // A clicked interstitial and a banner add the last 4 and 3 events of the total.
        activity.setContentView(DaroBannerAdView(activity, DaroBannerAdUnit("banner", "home", DaroBannerSize.Banner)))
        main.idle()

        // 2 + 12 + 4 + 3 events, each sent or stored once
        waitUntil { server.events.isNotEmpty() && events().size == 21 }
        assertEquals(1, count("ad_request", "nofill", "interstitial"))
        assertEquals(6, count("ad_request", "nofill", "rewarded_video"))
        assertEquals(6, count("ad_response_error", "nofill", "rewarded_video"))
        // Every event type must appear among the events actually sent, not only among those
        // stored.
        assertEquals(
            setOf("ad_request", "ad_response", "ad_response_error", "ad_impression", "ad_click"),
            server.events.map { it["eventType"].asString }.toSet()
        )
    }

    @Test
    fun consentAndActivityCallbacksReachTheNetworkManagers() {
        Daro.grantGdpr(activity, "tcf-string")
        Daro.rejectCCPA(activity, "1YYY")
        Daro.grantCOPPA(activity)
        assertEquals(true, AppLovinPrivacySettings.hasUserConsent)
        assertEquals(true, AppLovinPrivacySettings.isDoNotSell)
        assertEquals(listOf(true, false, true, "tcf-string"), VunglePrivacySettings.run {
            listOf(gdprStatus, ccpaStatus, coppaStatus, gdprMessageVersion)
        })
        assertEquals(true, IronSource.consent)
        assertEquals("""{"gdpr_consent_available":true,"gdpr":1}""", InMobiSdk.gdprConsent.toString())
        // Rejecting GDPR must turn AppLovin's and IronSource's consent back to false.
        Daro.rejectGdpr(activity, "tcf-string")
        assertEquals(false, AppLovinPrivacySettings.hasUserConsent)
        assertEquals(false, IronSource.consent)
        // The activity resumed in setUp must have reached IronSource as its resumed activity.
        assertSame(activity, IronSource.resumedActivity)
    }
}
