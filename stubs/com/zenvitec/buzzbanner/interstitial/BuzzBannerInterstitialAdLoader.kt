// Stand-in for the BuzzBanner ad SDK's interstitial ads. A request answers on the main thread, as from a
// server: a placement id made of digits loads an image ad, any other fails. show opens the ad in a dialog over
// the activity: a tap on the ad reports onClicked, its close button onClosed(true), Back onClosed(false).
package com.zenvitec.buzzbanner.interstitial

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.zenvitec.buzzbanner.AdError

enum class BuzzBannerInterstitialAdType { IMAGE, VIDEO }

class BuzzBannerInterstitialAdLoader(
    private val activity: Activity,
    private val placementId: String,
    private val listener: BuzzBannerInterstitialListener
) {
    private val handler = Handler(Looper.getMainLooper())
    private var destroyed = false
    private var dialog: Dialog? = null

    fun requestAd() {
        handler.post {
            if (destroyed) return@post
            if (placementId.isNotEmpty() && placementId.all { it.isDigit() }) {
                listener.onLoaded(BuzzBannerInterstitialExecutor { show() }, BuzzBannerInterstitialAdType.IMAGE)
            } else {
                listener.onFailed(AdError("no ad for placement \"$placementId\""))
            }
        }
    }

    private fun show() {
        val content = FrameLayout(activity).apply { setBackgroundColor(Color.rgb(32, 48, 96)) }
        val ad = TextView(activity).apply {
            text = "Ad · placement $placementId"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setOnClickListener { listener.onClicked() }
        }
        val close = Button(activity).apply {
            text = "✕"
            contentDescription = "close"
        }
        content.addView(ad, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        content.addView(close, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END or Gravity.TOP))
        var completed = false
        close.setOnClickListener { completed = true; dialog?.dismiss() }
        dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(content)
            setOnShowListener { listener.onOpened() }
            setOnDismissListener {
                dialog = null
                if (!destroyed) listener.onClosed(completed)
            }
            show()
        }
    }

    fun onPause() {
        // nothing of this stand-in runs while the activity is away
    }

    fun onResume() {
    }

    fun onDestroy() {
        destroyed = true
        dialog?.dismiss()
    }

    fun interface BuzzBannerInterstitialExecutor {
        fun show()
    }

    interface BuzzBannerInterstitialListener {
        fun onLoaded(executor: BuzzBannerInterstitialExecutor, adType: BuzzBannerInterstitialAdType)
        fun onFailed(error: AdError)
        fun onOpened()
        fun onClosed(completed: Boolean)
        fun onClicked()
    }
}
