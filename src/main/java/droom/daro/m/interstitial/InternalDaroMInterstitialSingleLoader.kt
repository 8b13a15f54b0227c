/*
 * Loads one MAX interstitial for a Daro interstitial ad unit and reports the outcome through the
 * given load listener. It builds the MAX ad from the mediation unit id, copies local extra
 * parameters onto it, attaches a listener that handles only load success or failure, and then
 * starts loading. On success the loaded MAX ad is wrapped in DaroMInterstitialAd, which sets its
 * own listener for display events.
 */
package droom.daro.m.interstitial

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.mediation.InternalSingleAdLoader
import droom.daro.core.model.DaroInterstitialAd
import droom.daro.m.mapper.toDaroAdInfo
import droom.daro.m.mapper.toDaroLoadError
import droom.daro.m.network.ApplovinMediationHelper

internal class InternalDaroMInterstitialSingleLoader(
    context: Context,
    adUnit: DaroInterstitialAdUnit
) : InternalSingleAdLoader<DaroInterstitialAd>(
    context,
    adUnit
) {
    override suspend fun load(
        adLoadListener: DaroAdLoadListener<in DaroInterstitialAd>,
        adListenerForEventLog: DaroAdListener
    ) {
        val interstitialAd: MaxInterstitialAd = MaxInterstitialAd(mediationAdUnitId, context)
        // Extras are applied before loadAd so they are in place when the request starts.
        ApplovinMediationHelper.getLocalExtraParameters(context, adUnit).forEach {
            interstitialAd.setLocalExtraParameter(it.key, it.value)
        }

        // Only load results are reported here; display events are handled by DaroMInterstitialAd
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                adLoadListener.onAdLoadSuccess(
                    DaroMInterstitialAd(interstitialAd, adListenerForEventLog),
                    ad.toDaroAdInfo()
                )
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                adLoadListener.onAdLoadFail(error.toDaroLoadError())
            }

            override fun onAdDisplayed(ad: MaxAd) { }

            override fun onAdHidden(ad: MaxAd) { }

            override fun onAdClicked(ad: MaxAd) { }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) { }

        })
        // This returns once loading starts. The result arrives later through the listener above,
        // not through this function's return.
        interstitialAd.loadAd()
    }
}
