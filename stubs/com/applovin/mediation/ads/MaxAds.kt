// Stand-in for AppLovin MAX's ad classes: MaxAdView (a real FrameLayout that shows the filled banner or MREC
// and reports a tap on it as a click), MaxInterstitialAd and MaxRewardedAd (loaded through the stand-in's
// MaxNetwork, shown once per load as a full-screen dialog over the activity).
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxNetwork

class MaxAdView(val adUnitId: String, val adFormat: MaxAdFormat, context: Context) : FrameLayout(context) {
    private var listener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    fun setListener(listener: MaxAdViewAdListener?) { this.listener = listener }
    fun setRevenueListener(listener: MaxAdRevenueListener?) { revenueListener = listener }
    fun setLocalExtraParameter(key: String, value: Any?) {}
    fun stopAutoRefresh() {}

    /** On a fill the creative replaces the view's content; the ad's revenue is paid right after onAdLoaded. */
    fun loadAd() = MaxNetwork.load(adUnitId, adFormat, { ad ->
        removeAllViews()
        addView(TextView(context).apply {
            tag = "max_ad"
            text = "${adFormat.label} ad $adUnitId"
            setTextColor(Color.WHITE)
            setBackgroundColor(if (adFormat == MaxAdFormat.MREC) Color.rgb(120, 40, 110) else Color.rgb(30, 100, 60))
            gravity = Gravity.CENTER
            setOnClickListener { listener?.onAdClicked(ad) }
        }, LayoutParams(-1, -1))
        listener?.onAdLoaded(ad)
        revenueListener?.onAdRevenuePaid(ad)
    }, { listener?.onAdLoadFailed(adUnitId, it) })

    fun destroy() {
        removeAllViews()
        listener = null
        revenueListener = null
    }
}

/** What interstitial and rewarded ads share: one loaded ad, shown at most once. */
abstract class MaxFullscreenAd internal constructor(val adUnitId: String, private val format: MaxAdFormat) {
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var ad: MaxAd? = null

    fun setListener(listener: MaxAdListener?) { this.listener = listener }
    fun setRevenueListener(listener: MaxAdRevenueListener?) { revenueListener = listener }
    fun setLocalExtraParameter(key: String, value: Any?) {}

    fun loadAd() = MaxNetwork.load(adUnitId, format, { ad = it; listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(adUnitId, it) })

    internal fun show(activity: Activity, text: String) {
        val shown = ad ?: MaxAd(adUnitId, format, 0, 0.0)
        MaxNetwork.show(activity, shown, ad != null, text, { listener }, { revenueListener })
        if (ad != null && !activity.isFinishing && !activity.isDestroyed) ad = null
    }

    open fun destroy() {
        ad = null
        listener = null
        revenueListener = null
    }
}

class MaxInterstitialAd(adUnitId: String, context: Context) : MaxFullscreenAd(adUnitId, MaxAdFormat.INTERSTITIAL) {
    fun showAd(activity: Activity) = show(activity, "Interstitial ad $adUnitId")
}

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId, MaxAdFormat.REWARDED) {
    fun showAd(placement: String?, customData: String?, activity: Activity) =
        show(activity, "Rewarded ad $adUnitId\nplacement: ${placement.orEmpty()}\ncustom data: ${customData.orEmpty()}")

    override fun destroy() {
        super.destroy()
        instances.remove(adUnitId)
    }

    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        /** One instance per ad unit id, until it is destroyed. */
        @JvmStatic
        fun getInstance(adUnitId: String, context: Context): MaxRewardedAd =
            instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}
