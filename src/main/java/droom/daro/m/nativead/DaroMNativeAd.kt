/*
 * Holds a loaded MAX native ad with the loader that produced it. Listeners given before rendering
 * are only stored, and building the view ad passes them on once, so a listener set on this object
 * afterwards never reaches the view ad.
 */
package droom.daro.m.nativead

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.model.DaroNativeAd
import droom.daro.core.model.DaroNativeAdBinder
import droom.daro.core.model.DaroViewAd

/**
 * A loaded MAX native ad not rendered yet: buildViewAdWithBinder renders it with the caller's binder
 * into a DaroMNativeViewAd, which takes over the listeners set here.
 */
internal class DaroMNativeAd(
    private val ad: MaxAd,
    private val loader: MaxNativeAdLoader,
    private val adListenerForEventLog: DaroAdListener,
) : DaroNativeAd() {
    private var listener: DaroAdListener? = null
    private var paidEventListener: ((Int, String, Int) -> Unit)? = null

    override fun buildViewAdWithBinder(context: Context, adBinder: DaroNativeAdBinder): DaroViewAd {
        val view = with(DaroMNativeAdRenderer) { adBinder.renderApplovinNativeAd(context, ad, loader) }
        return DaroMNativeViewAd(view, ad, loader, adListenerForEventLog).apply {
            // Each one is copied only if it was set; a null field leaves the view ad without that
            // listener.
            listener?.let { setListener(it) }
            paidEventListener?.let { setPaidEventListenerInternal(it) }
        }
    }

    override fun destroy() {
        // The ad is released through its loader before the loader itself is destroyed.
        loader.destroy(ad)
        loader.destroy()
    }

    override fun setListener(listener: DaroAdListener) {
        this.listener = listener
    }

    override fun setPaidEventListenerInternal(listener: (micro: Int, currencyCode: String, precisionType: Int) -> Unit) {
        paidEventListener = listener
    }
}
