/*
 * Wraps a MaxAdView as a DaroViewAd and forwards its click and revenue callbacks to two listeners:
 * a fixed event-log listener given at construction and an optional caller listener set later. The
 * init block registers the view's listeners. Each revenue callback first reports an impression,
 * which waits until the view is attached to a window, and then passes the revenue to the
 * paid-event callback. Because listener and paidEventListener are read only when a callback fires,
 * setting them after construction still takes effect. Callbacks that fire before then reach only
 * the event-log listener.
 */
package droom.daro.m.banner

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.model.DaroViewAd
import droom.daro.m.mapper.invokePaidEvent
import droom.daro.m.mapper.toDaroAdInfo

data class DaroMBannerAd(
    override val view: MaxAdView,
    private val adListenerForEventLog: DaroAdListener,
) : DaroViewAd() {
    private var listener: DaroAdListener? = null
    private var paidEventListener: ((Int, String, Int) -> Unit)? = null

    init {
        view.setListener(object : MaxAdViewAdListener {
            override fun onAdClicked(ad: MaxAd) {
                adListenerForEventLog.onAdClicked(ad.toDaroAdInfo())
                listener?.onAdClicked(ad.toDaroAdInfo())
            }

            // All other ad view events are ignored, so clicks are the only view event forwarded.
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) = Unit
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = Unit
            override fun onAdDisplayed(ad: MaxAd) = Unit
            override fun onAdHidden(ad: MaxAd) = Unit
            override fun onAdExpanded(ad: MaxAd) = Unit
            override fun onAdCollapsed(ad: MaxAd) = Unit
            override fun onAdLoaded(ad: MaxAd) = Unit
        })
        // The revenue callback also serves as the impression signal, and the impression is
        // reported before the paid event.
        view.setRevenueListener { ad ->
            notifyImpression(ad)
            ad.invokePaidEvent(paidEventListener)
        }
    }

    // Reports the impression once the banner is attached to a window.
    private fun notifyImpression(ad: MaxAd) {
        if (view.isAttachedToWindow) {
            adListenerForEventLog.onAdImpression(ad.toDaroAdInfo())
            listener?.onAdImpression(ad.toDaroAdInfo())
        } else {
            // When the view is not yet attached, this waits for the next attach and then
            // unregisters itself, so each revenue callback reports its impression only once.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    view.removeOnAttachStateChangeListener(this)

                    adListenerForEventLog.onAdImpression(ad.toDaroAdInfo())
                    listener?.onAdImpression(ad.toDaroAdInfo())
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
        }
    }

    override fun destroy() {
        view.destroy()
    }

    override fun setListener(listener: DaroAdListener) {
        this.listener = listener
    }

    override fun setPaidEventListenerInternal(listener: (micro: Int, currencyCode: String, precisionType: Int) -> Unit) {
        paidEventListener = listener
    }
}
