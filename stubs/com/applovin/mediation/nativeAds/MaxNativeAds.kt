// Stand-in for AppLovin MAX's native ads: MaxNativeAdLoader (loads through the stand-in's MaxNetwork, renders the
// ad's title, body, call to action, icon and media into a MaxNativeAdView, reports a tap on the call to action as
// a click and pays the ad's revenue once the rendered view is on screen), MaxNativeAdView, its binder, the
// listener and the MaxNativeAd assets.
package com.applovin.mediation.nativeAds

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetwork

class MaxNativeAd internal constructor(val title: String, val body: String, val callToAction: String)

abstract class MaxNativeAdListener {
    open fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {}
    open fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {}
    open fun onNativeAdClicked(ad: MaxAd) {}
}

class MaxNativeAdViewBinder private constructor(val mainView: View, private val ids: IntArray) {
    val titleTextViewId get() = ids[0]
    val bodyTextViewId get() = ids[1]
    val callToActionButtonId get() = ids[2]
    val iconImageViewId get() = ids[3]
    val mediaContentViewGroupId get() = ids[4]

    class Builder(private val mainView: View) {
        private val ids = IntArray(5) { View.NO_ID }
        fun setTitleTextViewId(id: Int) = apply { ids[0] = id }
        fun setBodyTextViewId(id: Int) = apply { ids[1] = id }
        fun setCallToActionButtonId(id: Int) = apply { ids[2] = id }
        fun setIconImageViewId(id: Int) = apply { ids[3] = id }
        fun setMediaContentViewGroupId(id: Int) = apply { ids[4] = id }
        /**
         * The id is ignored and the binder keeps no options view, whereas the real AppLovin binder
         * binds the options (ad choices) view to this id.
         */
        fun setOptionsContentViewGroupId(id: Int) = this
        fun build() = MaxNativeAdViewBinder(mainView, ids.copyOf())
    }
}

class MaxNativeAdView(val binder: MaxNativeAdViewBinder, context: Context) : FrameLayout(context) {
    init {
        (binder.mainView.parent as? ViewGroup)?.removeView(binder.mainView)
        addView(binder.mainView)
    }

    val titleTextView: TextView? get() = findViewById(binder.titleTextViewId)
    val bodyTextView: TextView? get() = findViewById(binder.bodyTextViewId)
    val callToActionButton: Button get() = findViewById(binder.callToActionButtonId)!!
    val iconImageView: ImageView? get() = findViewById(binder.iconImageViewId)
    val mediaContentViewGroup: ViewGroup? get() = findViewById(binder.mediaContentViewGroupId)
}

class MaxNativeAdLoader(val adUnitId: String, context: Context) {
    private var listener: MaxNativeAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private val ads = ArrayList<MaxAd>()

    fun setNativeAdListener(listener: MaxNativeAdListener?) { this.listener = listener }
    fun setRevenueListener(listener: MaxAdRevenueListener?) { revenueListener = listener }

    fun loadAd() = MaxNetwork.load(adUnitId, MaxAdFormat.NATIVE, { ads += it; listener?.onNativeAdLoaded(null, it) },
        { listener?.onNativeAdLoadFailed(adUnitId, it) })

    /** Fills [view] with [ad]'s assets; does nothing when the ad is not one of this loader's live ads. */
    fun render(view: MaxNativeAdView, ad: MaxAd) {
        val assets = ad.nativeAd
        if (assets == null || ad !in ads) return
        view.titleTextView?.text = assets.title
        view.bodyTextView?.text = assets.body
        // The icon is a fixed colour and the media a plain coloured view, whereas the real SDK
        // shows the ad's own icon image and media content.
        view.iconImageView?.setImageDrawable(ColorDrawable(Color.rgb(240, 160, 30)))
        view.mediaContentViewGroup?.addView(View(view.context).apply { setBackgroundColor(Color.rgb(60, 90, 160)) }, -1, -1)
        view.callToActionButton.apply {
            text = assets.callToAction
            setOnClickListener { listener?.onNativeAdClicked(ad) }
        }
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                view.removeOnAttachStateChangeListener(this)
                if (ad in ads) revenueListener?.onAdRevenuePaid(ad)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    fun destroy(ad: MaxAd) { ads.remove(ad) }

    fun destroy() {
        ads.clear()
        listener = null
        revenueListener = null
    }
}
