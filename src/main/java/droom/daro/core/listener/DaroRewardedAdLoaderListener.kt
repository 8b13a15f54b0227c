package droom.daro.core.listener

import droom.daro.core.model.DaroRewardedAd

/**
 * Listeners for rewarded ad loading. Receive ad loading success or failure events.
 */
interface DaroRewardedAdLoaderListener : DaroAdLoadListener<DaroRewardedAd>
