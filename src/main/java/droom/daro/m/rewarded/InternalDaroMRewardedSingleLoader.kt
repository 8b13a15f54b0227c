/*
 * Loads one rewarded ad through AppLovin MAX for a DaroRewardedAdUnit and reports success or
 * failure to a DaroAdLoadListener. load gets the MaxRewardedAd for mediationAdUnitId, applies the
 * local extra parameters, installs a listener that handles only load outcomes, and then starts
 * loading. On success the ad is wrapped in DaroMRewardedAd, whose constructor takes over the
 * listener for display events.
 */
package droom.daro.m.rewarded

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import droom.daro.core.adunit.DaroRewardedAdUnit
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.mediation.InternalSingleAdLoader
import droom.daro.core.model.DaroRewardedAd
import droom.daro.m.mapper.toDaroAdInfo
import droom.daro.m.mapper.toDaroLoadError
import droom.daro.m.network.ApplovinMediationHelper

internal class InternalDaroMRewardedSingleLoader(
    context: Context,
    adUnit: DaroRewardedAdUnit,
) :
    InternalSingleAdLoader<DaroRewardedAd>(context, adUnit) {

    override suspend fun load(
        adLoadListener: DaroAdLoadListener<in DaroRewardedAd>, adListenerForEventLog: DaroAdListener
    ) {
        val ad = MaxRewardedAd.getInstance(mediationAdUnitId, context)

        // Parameters are set before loadAd so that they apply to this load.
        ApplovinMediationHelper.getLocalExtraParameters(context, adUnit).forEach { (key, value) ->
            ad.setLocalExtraParameter(key, value)
        }

        // The listener is set before loadAd so that no load callback is missed.
        ad.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                adLoadListener.onAdLoadSuccess(
                    DaroMRewardedAd(ad, adListenerForEventLog), maxAd.toDaroAdInfo()
                )
            }

            // Display events are left to DaroMRewardedAd, which replaces this listener.
            override fun onAdDisplayed(maxAd: MaxAd) {
                //Do nothing
            }

            override fun onAdHidden(maxAd: MaxAd) {
                //Do nothing
            }

            override fun onAdClicked(maxAd: MaxAd) {
                //Do nothing
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // The ad unit id is dropped; only the error is reported.
                adLoadListener.onAdLoadFail(error.toDaroLoadError())
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                //Do nothing
            }

            override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
                //Do nothing
            }

        })
        // Returns as soon as loading starts, and the outcome comes back only through the listener
        // callbacks.
        ad.loadAd()
    }
}
