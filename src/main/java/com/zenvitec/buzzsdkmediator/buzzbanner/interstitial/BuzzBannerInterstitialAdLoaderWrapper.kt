/*
 * Adapts the BuzzBanner interstitial loader so callers can use it whether or not BuzzBanner is
 * integrated, and forwards the SDK's callbacks to the caller's listener with its own executor and
 * ad type types. When the SDK is not integrated, construction only logs a warning and every later
 * call does nothing. The executor from each load is kept in a holder and dropped on failure, close
 * or destroy. Callers call requestAd, wait for onLoaded, then call showAd, and pass the host
 * activity's onPause, onResume and onDestroy through.
 */
package com.zenvitec.buzzsdkmediator.buzzbanner.interstitial

import android.app.Activity
import com.zenvitec.buzzbanner.AdError
import com.zenvitec.buzzbanner.interstitial.BuzzBannerInterstitialAdLoader
import com.zenvitec.buzzbanner.interstitial.BuzzBannerInterstitialAdType
import com.zenvitec.buzzsdkmediator.buzzbanner.BuzzBannerWrapper
import com.zenvitec.lib.BuzzLog

class BuzzBannerInterstitialAdLoaderWrapper(
    ownerActivity: Activity, placementId: String,
    listener: BuzzBannerInterstitialListener
) {
    companion object {
        const val TAG = "BuzzBannerInterstitialAdLoaderWrapper"
    }

    /**
     * Stays null when BuzzBanner is not integrated; requestAd and showAd check this before doing
     * anything.
     */
    private var adLoader: BuzzBannerInterstitialAdLoader? = null
    /**
     * Created only together with adLoader, so it is null in exactly the same case.
     */
    private var executorHolder: ExecutorHolder? = null

    init {
        if (BuzzBannerWrapper.isIntegrated()) {
            executorHolder = ExecutorHolder()

            adLoader = BuzzBannerInterstitialAdLoader(ownerActivity, placementId, object : BuzzBannerInterstitialAdLoader.BuzzBannerInterstitialListener {
                override fun onLoaded(executor: BuzzBannerInterstitialAdLoader.BuzzBannerInterstitialExecutor, adType: BuzzBannerInterstitialAdType) {
                    val executorWrapper = BuzzBannerInterstitialExecutorWrapper(executor)
                    // Stored before notifying the caller, so a showAd call made from inside
                    // onLoaded already finds the executor.
                    executorHolder?.setExecutor(executorWrapper)
                    listener.onLoaded(executorWrapper, BuzzBannerInterstitialAdTypeWrapper.map(adType))
                }

                override fun onFailed(error: AdError) {
                    listener.onFailed(error)
                    // Cleared after the caller is notified, so an executor left from an earlier
                    // load cannot be shown after a failed request.
                    executorHolder?.clear()
                }

                override fun onOpened() {
                    listener.onOpened()
                }

                override fun onClosed(completed: Boolean) {
                    listener.onClosed(completed)
                    // After a close, showAd only logs a warning until the next onLoaded stores a
                    // new executor.
                    executorHolder?.clear()
                }

                override fun onClicked() {
                    listener.onClicked()
                }
            })
        } else {
            BuzzLog.w(TAG, "BuzzBannerInterstitialAdLoader init failed. BuzzBanner is not integrated.")
        }
    }

    fun onDestroy() {
        adLoader?.onDestroy()
        // Dropping the executor means a showAd call after destroy logs a warning instead of
        // reaching the SDK.
        executorHolder?.clear()
    }

    fun onPause() {
        adLoader?.onPause()
    }

    fun onResume() {
        adLoader?.onResume()
    }

    fun requestAd() {
        if (adLoader == null) {
            BuzzLog.w(TAG, "requestAd failed. BuzzBannerInterstitialAdLoader is not initialized.")
            return
        }
        adLoader?.requestAd()
    }

    fun showAd() {
        if (adLoader == null) {
            BuzzLog.w(TAG, "showAd failed. BuzzBannerInterstitialAdLoader is not initialized.")
            return
        }
        // Null until the first onLoaded, and again after any failure, close or destroy.
        val executor = executorHolder?.getExecutor()
        if (executor == null) {
            BuzzLog.w(TAG, "showAd failed. BuzzBannerInterstitialExecutorWrapper is not initialized.")
            return
        }
        executor.show()
    }

    interface BuzzBannerInterstitialListener {
        fun onLoaded(executor: BuzzBannerInterstitialExecutorWrapper, adType: BuzzBannerInterstitialAdTypeWrapper)

        fun onFailed(error: AdError)

        fun onOpened()

        fun onClosed(completed: Boolean)

        fun onClicked()
    }

    // Keeps the executor of the loaded ad until it is closed, fails or the loader is destroyed.
    private class ExecutorHolder {
        private var executor: BuzzBannerInterstitialExecutorWrapper? = null
        fun setExecutor(executor: BuzzBannerInterstitialExecutorWrapper) {
            this.executor = executor
        }
        fun getExecutor() = executor

        fun clear() {
            executor = null
        }
    }

    /**
     * As an inner class, each instance also holds a reference to the outer wrapper that created
     * it.
     */
    inner class BuzzBannerInterstitialExecutorWrapper(val executor: BuzzBannerInterstitialAdLoader.BuzzBannerInterstitialExecutor) {
        fun show() {
            executor.show()
        }
    }

}
