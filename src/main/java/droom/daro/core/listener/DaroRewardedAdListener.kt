package droom.daro.core.listener

import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroRewardedAd

/**
 * Listeners for rewarded ad events. When the ad lifecycle changes, it calls the appropriate methods provided from the user.
 */
interface DaroRewardedAdListener : DaroAdListener {
    /**
     * Called when ad is shown.
     *
     * @param adInfo ad info.
     */
    fun onShown(adInfo: DaroAdInfo)

    /**
     * Called when a rewarded ad user is rewarded.
     *
     * @param adInfo ad info.
     * @param rewardItem a reward item, including type and number.
     */
    fun onEarnedReward(adInfo: DaroAdInfo, rewardItem: DaroRewardedAd.DaroRewardedItem)

    /**
     * Called when ad fails to show.
     *
     * @param adInfo ad info.
     * @param error ad show failure error.
     */
    fun onFailedToShow(adInfo: DaroAdInfo, error: DaroAdDisplayFailError)

    /**
     * Called when ad is dismissed.
     *
     * @param adInfo ad info.
     */
    fun onDismiss(adInfo: DaroAdInfo)
}
