/*
 * Wraps a loaded MAX interstitial so callers can show and destroy it and receive its events
 * through the Daro listener types. On construction it installs its own MAX listener and revenue
 * listener. Display, failure and dismiss events go only to the listener set through setListener;
 * clicks and revenue-based impressions go to both the event-log listener and that listener. Paid
 * data reaches the callback set through setPaidEventListenerInternal.
 */
package droom.daro.m.interstitial

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroInterstitialAdListener
import droom.daro.core.model.DaroAdDisplayFailError
import droom.daro.core.model.DaroInterstitialAd
import droom.daro.m.mapper.invokePaidEvent
import droom.daro.m.mapper.toDaroAdInfo

/**
 * Wrapper class for interstitial ad from MAX mediation platform which contains an instance of [MaxInterstitialAd].
 * Forwards the ad's events to the event log listener and to the listener set through [setListener].
 *
 * @param ad an instance of MAX Interstitial Ad
 * @param adListenerForEventLog ad listener for event log
 */
data class DaroMInterstitialAd(
    val ad: MaxInterstitialAd,
    private val adListenerForEventLog: DaroAdListener
) : DaroInterstitialAd() {
    companion object {
        /**
         * Sends the same impression info to the event-log listener first and to the caller's
         * listener second. The caller's listener is skipped while none has been set.
         */
        private fun reportImpression(interstitialAd: DaroMInterstitialAd, maxAd: MaxAd) {
            interstitialAd.adListenerForEventLog.onAdImpression(maxAd.toDaroAdInfo())
            interstitialAd.listener?.onAdImpression(maxAd.toDaroAdInfo())
        }
    }

    /**
     * Stays null until setListener runs, and events that arrive earlier are not kept for it. It is
     * not part of data-class equality, which compares only ad and adListenerForEventLog.
     */
    private var listener: DaroInterstitialAdListener? = null
    private var paidEventListener: ((Int, String, Int) -> Unit)? = null

    init {
        // Load callbacks are left empty because the loader builds this wrapper only after the ad
        // has loaded.
        ad.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {}

            // The MAX error is reduced to its message for the caller.
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                listener?.onFailedToShow(
                    ad.toDaroAdInfo(), DaroAdDisplayFailError(
                        error.message
                    )
                )
            }

            override fun onAdDisplayed(ad: MaxAd) {
                listener?.onShown(ad.toDaroAdInfo())
            }

            override fun onAdClicked(ad: MaxAd) {
                adListenerForEventLog.onAdClicked(ad.toDaroAdInfo())
                listener?.onAdClicked(ad.toDaroAdInfo())
            }

            override fun onAdHidden(ad: MaxAd) {
                listener?.onDismiss(ad.toDaroAdInfo())
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
        })

        // Revenue callbacks are reported as impressions
        ad.setRevenueListener { maxAd: MaxAd ->
            reportImpression(this, maxAd)
            // Runs after the impression is reported; paidEventListener may still be null here.
            maxAd.invokePaidEvent(paidEventListener)
        }
    }

    override fun destroy() {
        ad.destroy()
    }

    override fun show(activity: Activity) {
        ad.showAd(activity)
    }

    override fun setListener(listener: DaroInterstitialAdListener) {
        this.listener = listener
    }

    override fun setPaidEventListenerInternal(listener: (micro: Int, currencyCode: String, precisionType: Int) -> Unit) {
        paidEventListener = listener
    }
}
