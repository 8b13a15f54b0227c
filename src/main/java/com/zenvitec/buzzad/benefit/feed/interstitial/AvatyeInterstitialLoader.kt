/*
 * Loads an interstitial ad by trying placement IDs in order until one loads, then shows it and
 * reports whether the viewer completed it. A three-value state (EMPTY, LOADING, LOADED) and a
 * shared CompletableDeferred let a second load call during LOADING wait on the same attempt
 * instead of starting another. currentAd holds the SDK loader of the latest attempt, and its close
 * callback carries the SDK's onClosed event back to the suspended show call. Opening blocks
 * touches on the activity window until it finishes. Back presses and lifecycle events also clear
 * that block, and activity destruction releases the ad.
 */
package com.zenvitec.buzzad.benefit.feed.interstitial

import android.app.Activity
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import com.zenvitec.buzzad.benefit.feed.web.ActionResult
import com.zenvitec.buzzbanner.AdError
import com.zenvitec.buzzsdkmediator.buzzbanner.interstitial.BuzzBannerInterstitialAdLoaderWrapper
import com.zenvitec.buzzsdkmediator.buzzbanner.interstitial.BuzzBannerInterstitialAdTypeWrapper
import com.zenvitec.lib.BuzzLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class AvatyeInterstitialLoader(
    private val activity: Activity, private val lifecycleScope: LifecycleCoroutineScope
) {

    /**
     * Replaced on every placement attempt and released by reset, so it is null whenever no attempt
     * is alive.
     */
    private var currentAd: AdHolder? = null

    /**
     * Completed with true when some placement loads and false when all fail; every caller in
     * LOADING awaits this same instance.
     */
    private var pendingLoad: CompletableDeferred<Boolean>? = null

    private var loadJob: Job? = null

    /**
     * Changed only through markEmpty, markLoading and markLoaded.
     */
    private var state = LoaderState(LoadState.EMPTY)

    init {
        // Only a LifecycleOwner activity gets this observer; otherwise nothing here clears the
        // flag or releases the ad on destroy.
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    // Clears the touch block whenever the activity resumes, pauses or stops, so a
                    // block left by an interrupted show cannot outlive it.
                    clearWindowFlag()
                }

                override fun onPause(owner: LifecycleOwner) {
                    clearWindowFlag()
                }

                override fun onStop(owner: LifecycleOwner) {
                    clearWindowFlag()
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    // Releases the ad SDK loader and returns to EMPTY; the observer then removes
                    // itself, since the activity will not come back.
                    reset()
                    owner.lifecycle.removeObserver(this)
                }
            })
        }
    }

    /**
     * Leaves loadJob and any awaiting callers untouched; it only drops references and state.
     */
    private fun reset() {
        currentAd?.release()
        currentAd = null
        pendingLoad = null
        state.markEmpty()
    }

    private fun clearWindowFlag() {
        activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Returns Success only after some placement loads; the loaded ad stays in currentAd for
     * openAvatyeInterstitialAd to show.
     */
    suspend fun loadAvatyeInterstitialAd(orderedPlacementIdList: List<String>): ActionResult {
        BuzzLog.d(TAG, "load - state : ${state.state}")
        if (orderedPlacementIdList.isEmpty()) {
            BuzzLog.d(TAG, "stop - orderedPlacementIdList is empty.")
            return ActionResult.Failure("orderedPlacementIdList is empty.")
        }

        val loadResult = when (state.state) {

            // Returns at once, so the loaded ad is kept for the next open.
            LoadState.LOADED -> {
                BuzzLog.d(TAG, "Already Loaded Ad. Fail to load new ad.")
                return ActionResult.Failure("Already Loaded Ad. Fail to load new ad.")
            }

            LoadState.EMPTY -> {
                // Marked before the launch so a call arriving while this one waits on await takes
                // the LOADING branch.
                state.markLoading()
                val deferred = CompletableDeferred<Boolean>()
                pendingLoad = deferred

                // The loop runs in lifecycleScope, not the caller's coroutine, so it is cancelled
                // with the activity or by onBackPressed.
                loadJob = lifecycleScope.launch {
                    // For ["a", "", "b"], "a" fails, "" returns false without a request, and "b"
                    // loading completes the deferred with true.
                    for (placementId in orderedPlacementIdList) {
                        if (loadAd(placementId)) {
                            BuzzLog.d(TAG, "loaded")
                            deferred.complete(true)
                            return@launch
                        }
                    }
                    deferred.complete(false)
                }

                if (deferred.await()) {
                    BuzzLog.d(TAG, "deferred success")
                    ActionResult.Success("Load ad Success")
                } else {
                    reset()
                    ActionResult.Failure("All ads are failed.")
                }
            }

            LoadState.LOADING -> {
                // LOADING with no deferred happens after onBackPressed has dropped it; the call
                // resets and starts over from EMPTY.
                val deferred = pendingLoad ?: run {
                    reset()
                    return loadAvatyeInterstitialAd(orderedPlacementIdList)
                }

                if (deferred.await()) {
                    BuzzLog.d(TAG, "Success to load ad")
                    ActionResult.Success("Success to load ad")
                } else {
                    BuzzLog.d(TAG, "Fail to load all ads")
                    ActionResult.Failure("Fail to load all ads")
                }
            }
        }

        // Any success leaves the loader LOADED, so a later load fails until the ad is shown or
        // released. Any other failure returns it to EMPTY.
        when (loadResult) {
            is ActionResult.Success -> {
                state.markLoaded()
            }

            is ActionResult.Failure -> {
                reset()
            }
        }
        return loadResult
    }

    /**
     * Cancelling the shared deferred makes every caller awaiting it throw CancellationException.
     * The placement loop is cancelled after it, which releases the ad it was loading.
     */
    fun onBackPressed() {
        pendingLoad?.let { deferred ->
            if (deferred.isActive) {
                deferred.cancel()
            }
        }
        pendingLoad = null
        loadJob?.cancel()
        clearWindowFlag()
    }

    suspend fun openAvatyeInterstitialAd(orderedPlacementIdList: List<String>): ActionResult {
        BuzzLog.d(TAG, "open - state : ${state.state}")

        // Block touches on the activity while the ad is being loaded and shown
        activity.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        // The finally clears the touch block even when loading or showing throws, including the
        // CancellationException caused by onBackPressed.
        val result = try {
            when (state.state) {
                LoadState.EMPTY, LoadState.LOADING -> {
                    when (val loadResult = loadAvatyeInterstitialAd(orderedPlacementIdList)) {
                        is ActionResult.Success -> {
                            // A successful load can still leave currentAd null if a cancellation
                            // or close reset it in between.
                            val holder = currentAd
                            if (holder != null) {
                                showLoadedAd(holder)
                            } else {
                                ActionResult.Failure("Fail to load all ads")
                            }
                        }

                        else -> loadResult
                    }
                }

                LoadState.LOADED -> {
                    val holder = currentAd
                    when (holder) {
                        // LOADED without an ad is treated as stale: reset makes the state EMPTY,
                        // so the recursive call loads again.
                        null -> {
                            reset()
                            openAvatyeInterstitialAd(orderedPlacementIdList)
                        }

                        else -> showLoadedAd(holder)
                    }
                }
            }
        } finally {
            clearWindowFlag()
        }
        // Each open consumes its ad: the loader is released and the state returns to EMPTY whether
        // the show succeeded or not.
        reset()
        return result
    }

    private suspend fun loadAd(placementId: String): Boolean {
        if (placementId.isEmpty()) {
            BuzzLog.w(TAG, "loadAd - placementId is empty.")
            return false
        } else {
            // Suspends until the SDK reports onLoaded or onFailed for this placement; onClosed
            // arrives later, after showAd.
            return suspendCancellableCoroutine { cont ->
                val listener = object : BuzzBannerInterstitialAdLoaderWrapper.BuzzBannerInterstitialListener {
                    override fun onClicked() {
                        BuzzLog.d(TAG, "Ad Clicked.")
                    }

                    override fun onClosed(completed: Boolean) {
                        BuzzLog.d(TAG, "Ad Closed. completed=$completed")
                        // The callback set by showLoadedAd resumes that show; the following reset
                        // releases the loader.
                        currentAd?.closeCallback?.invoke(completed)
                        reset()
                    }

                    override fun onLoaded(
                        executor: BuzzBannerInterstitialAdLoaderWrapper.BuzzBannerInterstitialExecutorWrapper,
                        adType: BuzzBannerInterstitialAdTypeWrapper
                    ) {
                        BuzzLog.d(TAG, "Load Success. executor=$executor, adType=$adType")
                        cont.resumeSafely(true)
                    }

                    override fun onFailed(error: AdError) {
                        BuzzLog.d(TAG, "Load Failed. placementId=$placementId, error=$error")
                        cont.resumeSafely(false)
                    }

                    override fun onOpened() {
                        BuzzLog.d(TAG, "Ad Opened.")
                    }
                }

                val adLoader = BuzzBannerInterstitialAdLoaderWrapper(activity, placementId, listener)
                // Each attempt releases and replaces currentAd, so after a success it holds the
                // loader that loaded.
                currentAd?.release()
                currentAd = AdHolder(adLoader)
                // If the loop is cancelled mid-request, the half-loaded ad is released and the
                // state becomes EMPTY.
                cont.invokeOnCancellation {
                    reset()
                }

                adLoader.requestAd()
            }
        }
    }

    /**
     * Ignores a second SDK callback, or one after cancellation, instead of resuming the
     * continuation twice.
     */
    private fun <T> CancellableContinuation<T>.resumeSafely(value: T) {
        if (!isActive) {
            BuzzLog.w(TAG, "resumeSafely called but continuation is not active")
            return
        }
        val result = runCatching {
            resumeWith(Result.success(value))
        }

        result.onFailure {
            BuzzLog.e(TAG, "resume failed", it)
        }
    }

    /**
     * Returns Success with JSON {"isCompleted": true} or false, taken from the SDK's close event.
     */
    private suspend fun showLoadedAd(holder: AdHolder): ActionResult {
        return suspendCancellableCoroutine { cont ->
            holder.closeCallback = { completed ->
                BuzzLog.d(TAG, "Ad closed callback from SDK. completed=$completed")

                val json = JSONObject()
                json.put("isCompleted", completed)
                cont.resumeSafely(ActionResult.Success(json))
            }
            holder.loader.showAd()
        }
    }

    /**
     * Pairs an SDK loader with the callback that the current show waits on.
     */
    private class AdHolder(
        val loader: BuzzBannerInterstitialAdLoaderWrapper,
        var closeCallback: ((Boolean) -> Unit)? = null
    ) {
        /**
         * Clears the callback first, so a close reported after release resumes nothing.
         */
        fun release() {
            closeCallback = null
            loader.onDestroy()
        }
    }

    /**
     * Only initState takes part in equality and copy; the mutable state does not.
     */
    private data class LoaderState(val initState: LoadState) {
        var state = initState
            private set

        fun markEmpty() {
            state = LoadState.EMPTY
        }

        fun markLoaded() {
            state = LoadState.LOADED
        }

        fun markLoading() {
            state = LoadState.LOADING
        }

    }

    private enum class LoadState {
        EMPTY, LOADING, LOADED
    }

    companion object {
        private const val TAG = "AvatyeInterstitialLoader"
    }
}
