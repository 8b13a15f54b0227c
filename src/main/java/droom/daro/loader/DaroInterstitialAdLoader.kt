/*
 * Interstitial loader that takes all loading from DaroDefaultAdLoader, fixing only the generic
 * types and returning 0 for retryThreshold.
 */
package droom.daro.loader

import android.content.Context
import droom.daro.core.adunit.DaroInterstitialAdUnit
import droom.daro.core.listener.DaroInterstitialAdLoaderListener
import droom.daro.core.model.DaroInterstitialAd

@SuppressWarnings("UnknownNullness")
class DaroInterstitialAdLoader(context: Context, val adUnit: DaroInterstitialAdUnit) :
    DaroDefaultAdLoader<DaroInterstitialAdUnit, DaroInterstitialAd, DaroInterstitialAdLoaderListener>(context, adUnit) {

    override val retryThreshold: Int
        get() = 0
}
