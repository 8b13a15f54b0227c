// Stand-in for AppLovin MAX's ad model and listeners (MaxAd, MaxError, MaxReward, MaxAdFormat, the listener
// interfaces) and for its ad server: MaxNetwork answers each load from the ad unit id alone. A valid id is 16 hex
// digits and fills; its last four digits are the ad's revenue in micro dollars, its first digit picks the
// revenue precision and its first two digits the reward amount of a rewarded ad. An empty id fails as invalid,
// any other id gets no fill. Full-screen ads show as a dialog over the given activity: a tap on the ad is a
// click, its close button closes it, and a rewarded ad rewards once it has been open for five seconds.
package com.applovin.mediation

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.nativeAds.MaxNativeAd

class MaxAdFormat private constructor(val label: String) {
    companion object {
        @JvmField val BANNER = MaxAdFormat("BANNER")
        @JvmField val MREC = MaxAdFormat("MREC")
        @JvmField val NATIVE = MaxAdFormat("NATIVE")
        @JvmField val INTERSTITIAL = MaxAdFormat("INTER")
        @JvmField val REWARDED = MaxAdFormat("REWARDED")
    }
}

class MaxAd internal constructor(
    val adUnitId: String,
    val format: MaxAdFormat,
    val requestLatencyMillis: Long,
    val revenue: Double,
) {
    val networkName: String = "AppLovin"
    val revenuePrecision: String =
        listOf("estimated", "exact", "publisher_defined", "undefined")[(adUnitId.firstOrNull()?.digitToIntOrNull(16) ?: 3) % 4]
    val nativeAd: MaxNativeAd? =
        if (format == MaxAdFormat.NATIVE) MaxNativeAd("Ad $adUnitId", "Native ad of unit $adUnitId", "Open") else null
}

class MaxAdWaterfallInfo internal constructor(val name: String)

class MaxError internal constructor(val code: Int, val message: String, val requestLatencyMillis: Long) {
    val waterfall: MaxAdWaterfallInfo? = if (code == NO_FILL) MaxAdWaterfallInfo("Default Waterfall") else null

    internal companion object {
        const val INVALID_AD_UNIT = -5603
        const val NO_FILL = 204
        const val NOT_READY = -24
    }
}

class MaxReward internal constructor(val label: String, val amount: Int)

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

internal object MaxNetwork {
    private val main = Handler(Looper.getMainLooper())
    private val validId = Regex("[0-9a-fA-F]{16}")
    const val REWARD_AFTER_MILLIS = 5_000L

    /** Answers on the main thread, as MAX does, after the time the request took. */
    fun load(adUnitId: String, format: MaxAdFormat, onLoaded: (MaxAd) -> Unit, onFailed: (MaxError) -> Unit) {
        val start = SystemClock.uptimeMillis()
        main.post {
            val latency = SystemClock.uptimeMillis() - start
            when {
                adUnitId.isEmpty() -> onFailed(MaxError(MaxError.INVALID_AD_UNIT, "Invalid ad unit id: empty", latency))
                !validId.matches(adUnitId) -> onFailed(MaxError(MaxError.NO_FILL, "MAX returned no fill for $adUnitId", latency))
                else -> onLoaded(MaxAd(adUnitId, format, latency, adUnitId.takeLast(4).toInt(16) / 1_000_000.0))
            }
        }
    }

    /** Shows [ad] (when [ready]) full screen over [activity]; [listener] and [revenueListener] are read when each event happens. */
    fun show(
        activity: Activity, ad: MaxAd, ready: Boolean, text: String,
        listener: () -> MaxAdListener?, revenueListener: () -> MaxAdRevenueListener?
    ) {
        if (!ready || activity.isFinishing || activity.isDestroyed) {
            val error = MaxError(MaxError.NOT_READY, if (!ready) "Ad not ready" else "Activity is finishing", 0)
            listener()?.onAdDisplayFailed(ad, error)
            return
        }
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val reward = Runnable { (listener() as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxReward("coins", ad.adUnitId.take(2).toInt(16))) }
        dialog.setContentView(FrameLayout(activity).apply {
            setBackgroundColor(Color.rgb(20, 40, 90))
            addView(TextView(activity).apply {
                tag = "max_ad"
                this.text = text
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setOnClickListener { listener()?.onAdClicked(ad) }
            }, FrameLayout.LayoutParams(-1, -1))
            addView(Button(activity).apply {
                tag = "max_close"
                this.text = "X"
                setOnClickListener { dialog.dismiss() }
            }, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
        })
        dialog.setOnShowListener {
            listener()?.onAdDisplayed(ad)
            revenueListener()?.onAdRevenuePaid(ad)
            if (ad.format == MaxAdFormat.REWARDED) main.postDelayed(reward, REWARD_AFTER_MILLIS)
        }
        dialog.setOnDismissListener {
            main.removeCallbacks(reward)
            listener()?.onAdHidden(ad)
        }
        dialog.show()
    }
}
