package droom.daro.core.listener

import droom.daro.core.model.DaroInterstitialAd

/**
 * Listeners for interstitial ad loading. Receive ad loading success or failure events.
 */
interface DaroInterstitialAdLoaderListener : DaroAdLoadListener<DaroInterstitialAd>
