package droom.daro.core.listener

import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroAdInfo

/**
 * Listeners for lighting popup ad events. When the ad lifecycle changes, it calls the appropriate methods provided from the user.
 */
interface DaroLightPopupAdListener : DaroAdListener {
    /**
     * Called when ad is shown.
     *
     * @param adInfo ad info.
     */
    fun onShown(adInfo: DaroAdInfo)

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
