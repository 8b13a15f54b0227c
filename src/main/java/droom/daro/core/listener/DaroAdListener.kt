package droom.daro.core.listener

import droom.daro.core.model.DaroAdInfo

/**
 * Listeners for ad events. When the ad lifecycle changes, it calls the appropriate methods provided from the user.
 */
interface DaroAdListener {
    /**
     * Called when ad is shown.
     *
     * @param adInfo ad info.
     */
    fun onAdImpression(adInfo: DaroAdInfo) {}

    /**
     * Called when the user clicks an ad.
     *
     * @param adInfo ad info.
     */
    fun onAdClicked(adInfo: DaroAdInfo) {}
}
