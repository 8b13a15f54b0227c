/*
 * Adapter that plugs an AppLovin-based mediation backend into the Daro core. It builds single-ad
 * loaders per format and forwards privacy consent and startup to every network manager declared as
 * an object subclass of the sealed SdkManager. That manager list is found by reflection once, on
 * first use, and is shared by every consent and init method. At startup each manager is registered
 * for activity callbacks, then a background coroutine initializes all other networks concurrently
 * and AppLovin only after they finish. User id and the debugger go to the AppLovin SDK alone.
 */
package droom.daro.m

import android.app.Application
import android.content.Context

import com.applovin.sdk.AppLovinSdk

import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.adunit.DaroRewardedAdUnit
import droom.daro.core.mediation.DaroAdapter
import droom.daro.core.mediation.InternalSingleAdLoader
import droom.daro.core.model.DaroInterstitialAd
import droom.daro.core.model.DaroNativeAd
import droom.daro.core.model.DaroRewardedAd
import droom.daro.core.model.DaroViewAd
import droom.daro.m.banner.InternalDaroMBannerSingleLoader
import droom.daro.m.interstitial.InternalDaroMInterstitialSingleLoader
import droom.daro.m.nativead.InternalDaroMNativeSingleLoader
import droom.daro.m.network.ApplovinManager
import droom.daro.m.network.SdkManager
import droom.daro.m.rewarded.InternalDaroMRewardedSingleLoader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class DaroMMediationAdManager : DaroAdapter() {

    override val adapterName: String = "darom"
    override val logName: String = "applovin"

    /**
     * Each call constructs a new loader bound to the given context and ad unit; the other three
     * builders work the same way for their formats.
     */
    override fun buildInternalBannerSingleLoader(
        context: Context,
        adUnit: DaroBannerAdUnit
    ): InternalSingleAdLoader<DaroViewAd> {
        return InternalDaroMBannerSingleLoader(context, adUnit)
    }

    override fun buildInternalInterstitialSingleLoader(
        context: Context,
        adUnit: DaroInterstitialAdUnit
    ): InternalSingleAdLoader<DaroInterstitialAd> {
        return InternalDaroMInterstitialSingleLoader(context, adUnit)
    }

    override fun buildInternalNativeSingleLoader(
        context: Context,
        adUnit: DaroNativeAdUnit
    ): InternalSingleAdLoader<DaroNativeAd> {
        return InternalDaroMNativeSingleLoader(context, adUnit)
    }

    override fun buildInternalRewardedSingleLoader(
        context: Context,
        adUnit: DaroRewardedAdUnit
    ): InternalSingleAdLoader<DaroRewardedAd> {
        return InternalDaroMRewardedSingleLoader(context, adUnit)
    }

    override fun grantCCPA(context: Context, consentString: String) {
        // Consent is pushed to each manager in sealedSubclasses order; the same loop shape serves
        // every grant and reject method below.
        sdkManagers.value.forEach { sdkManager ->
            sdkManager.grantCcpa(context, consentString)
        }
    }

    override fun grantCOPPA(context: Context) {
        sdkManagers.value.forEach { sdkManager ->
            sdkManager.grantCoppa(context)
        }
    }

    override fun grantGdpr(context: Context, consentString: String) {
        sdkManagers.value.forEach { sdkManager ->
            sdkManager.grantGdpr(context, consentString)
        }
    }

    /**
     * Returns at once; the work runs on a new IO scope that is not kept anywhere, so the caller
     * cannot await or cancel it.
     */
    override fun initializeSdk(application: Application, isDebugMode: Boolean) {
        // Each network follows the app's activities through its manager (IronSource needs pause and resume).
        sdkManagers.value.forEach { application.registerActivityLifecycleCallbacks(it) }
        CoroutineScope(Dispatchers.IO).launch {
            // All other networks are initialized in parallel first; AppLovin goes last.
            sdkManagers.value.filter {
                // ApplovinManager is left out here so that it is started only by the explicit call
                // after the parallel batch.
                it != ApplovinManager
            }.map { sdkManager ->
                async {
                    // If any of these init calls throws, awaitAll rethrows it and the AppLovin
                    // init below is never reached.
                    sdkManager.init(application, isDebugMode)
                }
            }.awaitAll()


            // Runs only once every other network's init has completed, whether or not
            // ApplovinManager appears in the list.
            ApplovinManager.init(application, isDebugMode)
        }
    }

    override fun openDebugger(context: Context) {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    override fun rejectCCPA(context: Context, consentString: String) {
        sdkManagers.value.forEach { sdkManager ->
            sdkManager.rejectCcpa(context, consentString)
        }
    }

    override fun rejectCOPPA(context: Context) {
        sdkManagers.value.forEach { sdkManager ->
            sdkManager.rejectCoppa(context)
        }
    }

    override fun rejectGdpr(context: Context, consentString: String) {
        sdkManagers.value.forEach { sdkManager ->
            sdkManager.rejectGdpr(context, consentString)
        }
    }

    override fun setUserId(context: Context, userId: String) {
        AppLovinSdk.getInstance(context).settings.userIdentifier = userId
    }

    /**
     * lazy builds the list on first access and reuses it afterwards, so the reflection scan runs
     * only once per adapter instance.
     */
    private val sdkManagers = lazy { findSdkManagers() }

    companion object {

        private fun findSdkManagers(): List<SdkManager> {
            return SdkManager::class.sealedSubclasses.map {
                // Every sealed subclass must be an object; any class subtype has a null
                // objectInstance, and the !! then throws on first use of the list.
                it.objectInstance!!
            }
        }
    }
}
