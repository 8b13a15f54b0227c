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

/**
 * Being a data class, equality and hashing use only ad and adListenerForEventLog, not the listener
 * or customData.
 */
internal data class DaroMRewardedAd(
    val ad: MaxRewardedAd,
    private val adListenerForEventLog: DaroAdListener,
) : DaroRewardedAd() {

    /**
     * Null until setListener is called; events before then reach only adListenerForEventLog or are
     * dropped.
     */
    private var listener: DaroRewardedAdListener? = null
    private var customData: String? = null
    private var paidEventListener: ((Int, String, Int) -> Unit)? = null

    init {
        // Replaces the loader's listener on the same ad, so load callbacks are ignored from here
        // on.
        ad.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(p0: MaxAd) {
                //Do nothing
            }

            override fun onAdDisplayed(p0: MaxAd) {
                listener?.onShown(p0.toDaroAdInfo())
            }

            override fun onAdHidden(p0: MaxAd) {
                listener?.onDismiss(p0.toDaroAdInfo())
            }

            override fun onAdClicked(p0: MaxAd) {
                adListenerForEventLog.onAdClicked(p0.toDaroAdInfo())
                listener?.onAdClicked(p0.toDaroAdInfo())
            }

            override fun onAdLoadFailed(p0: String, p1: MaxError) {
                //Do nothing
            }

            override fun onAdDisplayFailed(p0: MaxAd, p1: MaxError) {
                listener?.onFailedToShow(p0.toDaroAdInfo(), DaroAdDisplayFailError(p1.message))
            }

            override fun onUserRewarded(p0: MaxAd, p1: MaxReward) {
                listener?.onEarnedReward(
                    p0.toDaroAdInfo(), DaroRewardedAd.DaroRewardedItem(p1.amount, p1.label)
                )
            }

        })

        // Impressions come from the revenue callback and are always logged, even with no listener
        // set.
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
        // Placement is always empty, and unset custom data is sent as an empty string.
        ad.showAd("", customData ?: "", activity)
    }

    override fun setListener(listener: DaroRewardedAdListener) {
        this.listener = listener
    }

    override fun setPaidEventListenerInternal(listener: (micro: Int, currencyCode: String, precisionType: Int) -> Unit) {
        paidEventListener = listener
    }

}
