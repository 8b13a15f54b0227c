/*
 * Wraps a loaded native MaxAd and its view as a DaroViewAd, forwarding clicks and revenue from the
 * MaxNativeAdLoader to a fixed event-log listener and to an optional caller listener set later.
 * Each revenue callback reports an impression at once, without the window-attach check, and then
 * passes the revenue to the paid-event callback.
 */
package droom.daro.m.nativead

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.model.DaroViewAd
import droom.daro.m.mapper.invokePaidEvent
import droom.daro.m.mapper.toDaroAdInfo

data class DaroMNativeViewAd(
    override val view: View,
    private val ad: MaxAd,
    private val maxAdLoader: MaxNativeAdLoader,
    private val adListenerForEventLog: DaroAdListener,
) : DaroViewAd() {
    private var listener: DaroAdListener? = null
    private var paidEventListener: ((Int, String, Int) -> Unit)? = null

    init {
        maxAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdClicked(ad: MaxAd) {
                adListenerForEventLog.onAdClicked(ad.toDaroAdInfo())
                listener?.onAdClicked(ad.toDaroAdInfo())
            }
        })
        // Revenue arrives through the loader rather than the view and stands in for the impression
        // signal.
        maxAdLoader.setRevenueListener { ad ->
            notifyImpression(ad)
            ad.invokePaidEvent(paidEventListener)
        }
    }

    private fun notifyImpression(ad: MaxAd) {
        adListenerForEventLog.onAdImpression(ad.toDaroAdInfo())
        listener?.onAdImpression(ad.toDaroAdInfo())
    }

    override fun destroy() {
        // Releases the loaded ad first and then the loader, so a single call frees both.
        maxAdLoader.destroy(ad)
        maxAdLoader.destroy()
    }

    override fun setListener(listener: DaroAdListener) {
        this.listener = listener
    }

    override fun setPaidEventListenerInternal(listener: (micro: Int, currencyCode: String, precisionType: Int) -> Unit) {
        paidEventListener = listener
    }
}
