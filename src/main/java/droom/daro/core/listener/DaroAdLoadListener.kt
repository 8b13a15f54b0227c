package droom.daro.core.listener

import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError

/**
 * Listeners for ad loading. Receive ad loading success or failure events.
 *
 * @param Ad An ad object containing an ad view or dialog.
 */
interface DaroAdLoadListener<Ad: DaroAd<*>> {
    /**
     * Called when fails to load the ad.
     *
     * @param err ad loading error.
     */
    fun onAdLoadFail(err: DaroAdLoadError) {}

    /**
     * Called when the ad has been successfully loaded.
     *
     * @param ad ad object containing an ad view or dialog.
     * @param adInfo ad info.
     */
    fun onAdLoadSuccess(ad: Ad, adInfo: DaroAdInfo) {}
}
