/*
 * Rewarded ad type: subclasses show over an Activity and accept a custom data string.
 */
package droom.daro.core.model

import android.app.Activity
import droom.daro.core.listener.DaroRewardedAdListener

abstract class DaroRewardedAd : DaroAd<DaroRewardedAdListener>() {
    /**
     * Plain value pairing a reward amount with its type label.
     */
    data class DaroRewardedItem(val amount: Int, val type: String)

    abstract fun show(activity: Activity)
    abstract fun setCustomData(customData: String)
}
