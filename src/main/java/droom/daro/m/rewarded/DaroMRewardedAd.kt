/*
 * Wraps an already loaded MaxRewardedAd as a DaroRewardedAd and passes its display, click, reward
 * and revenue events to a caller-supplied DaroRewardedAdListener. Its init block replaces the
 * loader's listener on the same ad instance and adds a revenue listener, so it should be built
 * only once loading succeeds, as the loader does in onAdLoaded. Clicks and impressions also go to
 * adListenerForEventLog, which is fixed at construction. The public listener, custom data and
 * paid-event callback are mutable fields that are read only when events arrive or show is called.
 */
package droom.daro.m.rewarded

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroRewardedAdListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroRewardedAd
import droom.daro.m.mapper.invokePaidEvent
import droom.daro.m.mapper.toDaroAdInfo

internal data class DaroMRewardedAd(
    val ad: MaxRewardedAd,
    private val adListenerForEventLog: DaroAdListener,
) : DaroRewardedAd() {

    /**
     * Stays null until setListener is called, and events that arrive before that are dropped by
     * the safe calls.
     */
    private var listener: DaroRewardedAdListener? = null
    private var customData: String? = null
    /**
     * Takes the micro amount, currency code and precision type, as named in
     * setPaidEventListenerInternal.
     */
    private var paidEventListener: ((Int, String, Int) -> Unit)? = null

    init {
        ad.setListener(object : MaxRewardedAdListener {
            // The ad is already loaded when this object exists, so load callbacks are ignored.
            override fun onAdLoaded(maxAd: MaxAd) {
                //Do nothing
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                listener?.onShown(maxAd.toDaroAdInfo())
            }

            override fun onAdHidden(maxAd: MaxAd) {
                listener?.onDismiss(maxAd.toDaroAdInfo())
            }

            // The event log is told first, and the listener is told even when it is null-safe
            // skipped.
            override fun onAdClicked(maxAd: MaxAd) {
                adListenerForEventLog.onAdClicked(maxAd.toDaroAdInfo())
                listener?.onAdClicked(maxAd.toDaroAdInfo())
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                //Do nothing
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                listener?.onFailedToShow(maxAd.toDaroAdInfo(), DaroAdDisplayFailError(error.message))
            }

            override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
                listener?.onEarnedReward(
                    maxAd.toDaroAdInfo(), DaroRewardedAd.DaroRewardedItem(reward.amount, reward.label)
                )
            }

        })

        // Each revenue callback counts as an impression: the event log is told, then the public
        // listener, then the paid-event callback built from the same MaxAd.
        ad.setRevenueListener {
            adListenerForEventLog.onAdImpression(it.toDaroAdInfo())
            listener?.onAdImpression(it.toDaroAdInfo())
            it.invokePaidEvent(paidEventListener)
        }
    }

    override fun destroy() {
        ad.destroy()
    }

    override fun setCustomData(customData: String) {
        this.customData = customData
    }

    override fun show(activity: Activity) {
        // Passes an empty placement and the custom data, or an empty string when setCustomData was
        // never called.
        ad.showAd("", customData ?: "", activity)
    }

    override fun setListener(listener: DaroRewardedAdListener) {
        this.listener = listener
    }

    override fun setPaidEventListenerInternal(listener: (micro: Int, currencyCode: String, precisionType: Int) -> Unit) {
        paidEventListener = listener
    }

}
