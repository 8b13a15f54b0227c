/*
 * Hosts one mediated ad inside a FrameLayout and handles its load, display, refresh and teardown.
 * Loads go through a valid preloader or through the lazily built ad loader, which reports back to
 * this view as its load listener. A successful load swaps the child view and then destroys the
 * previous ad. The shared AdViewState gates the work: loadAd is dropped while isInLoading is set,
 * and the impression flags decide whether resume reloads. After each impression a Timer schedules
 * the next load, while a lifecycle-scoped job runs impression validation; pause, destroy and new
 * loads cancel these.
 */
package droom.daro.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import droom.daro.Daro
import droom.daro.core.adunit.DaroViewAdUnit
import droom.daro.core.adview.AdRefreshScheduler
import droom.daro.core.adview.InitialLoadJob
import droom.daro.core.adview.LifecycleRefreshJob
import droom.daro.core.adview.PreloadedAdLoadJob
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.mediation.DaroAdapter
import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroViewAd
import droom.daro.loader.DaroAdLoader
import droom.daro.logger.AdLogger
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
abstract class DaroAdView<T : DaroViewAdUnit, PreLoadedAd : DaroAd<*>> constructor(
    context: Context,
    private val adUnit: T
) :
    FrameLayout(context),
    LifecycleEventObserver,
    DaroAdLoadListener<DaroViewAd>,
    DaroAdListener {

    private val placement = adUnit.placement
    /**
     * Main-thread scope for the initial and preloaded load jobs; destroy cancels it, after which
     * launches on it no longer run.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Built on first access by createAdLoader, which also registers this view as the loader's
     * listener.
     */
    val adLoader: DaroAdLoader<T, DaroViewAd, DaroAdLoadListener<in DaroViewAd>>
            by lazy { createAdLoader(this, context) }
    private var currentAd: DaroViewAd? = null
    var lifecycleOwner: LifecycleOwner? = null
    var autoDetectLifecycle = true
    /**
     * Delay from an impression to the next automatic load; 0 disables the timer and also stops
     * resume from reloading.
     */
    var refreshSeconds: Int = 0

    /**
     * The lambda given here is the reload action; this class sets and clears the scheduler's timer
     * and timerTask fields directly.
     */
    internal val refreshScheduler = AdRefreshScheduler(this) { loadAd() }
    /**
     * isAdFilled becomes true after the first successful load and is never cleared; isInLoading
     * marks an outstanding request; isCurrentAdImpressed marks that the shown ad reported an
     * impression.
     */
    internal val viewState = MutableStateFlow(AdViewState(false, false, false))
    internal val validationTimeoutMillis = 1000L
    private var paidEventListener: ((Int, String, Int) -> Unit)? = null
    private var adListener: DaroAdViewListener? = null
    private var refreshJob: Job? = null

    init {
        addOnAttachStateChangeListener(AutoBindLifecycleListener(this))
        // The initial load starts on the main scope right after the attach listener is registered.
        scope.launch { InitialLoadJob(this@DaroAdView) }
    }

    internal val isCurrentAdImpressed: Boolean
        get() = viewState.value.isCurrentAdImpressed

    /**
     * Reloads only when a selected adapter exists and asks for a refresh after failed impressions;
     * otherwise nothing happens.
     */
    internal fun onImpressionFailed() {
        val adapter: DaroAdapter? = Daro.selectedAdAdapter
        if (adapter != null && adapter.shouldRefreshWhenImpressionFailed) {
            loadAd()
        }
    }

    /**
     * Timers stop first so no scheduled load starts during teardown, then the ad, loader,
     * validation job and scope are released before the subclass hook runs.
     */
    fun destroy() {
        AdLogger.d("AdView",placement,"Ad view destroyed")

        with(refreshScheduler) {
            timer?.cancel()
            timerTask?.cancel()
            timer = null
            timerTask = null
        }

        currentAd?.destroy()
        currentAd = null

        adLoader.destroy()

        refreshJob?.cancel()
        refreshJob = null

        scope.cancel()
        onDestroy()
    }

    /**
     * Only one request at a time: a call made while a request is outstanding is dropped, and
     * isInLoading stays true until onAdLoadSuccess or onAdLoadFail clears it.
     */
    fun loadAd() {
        if (viewState.value.isInLoading) return

        if (refreshJob?.isActive == true) {
            AdLogger.d("AdView",placement,
                "Impression validation cancelled: LoadRequest"
            )
            refreshJob?.cancel()
        }

        viewState.update { it.copy(isInLoading = true) }

        val preLoader = getPreloaderIfExist(adUnit)
        // A preloaded ad is used only if the preloader reports it valid at the current wall-clock
        // time; otherwise the regular loader fetches a new one.
        if (preLoader != null && preLoader.isValid(System.currentTimeMillis())) {
            scope.launch {
                PreloadedAdLoadJob(preLoader, this@DaroAdView)
            }
        } else {
            adLoader.load()
        }
    }

    final override fun onAdClicked(adInfo: DaroAdInfo) {
        adListener?.onAdClicked(adInfo)
    }

    /**
     * Marks the ad as impressed and arms a one-shot refresh; for example, refreshSeconds = 30
     * schedules a single load 30,000 ms later, and the next impression schedules the one after
     * that.
     */
    final override fun onAdImpression(adInfo: DaroAdInfo) {
        viewState.update { it.copy(isCurrentAdImpressed = true) }

        with(refreshScheduler) {
            when {
                refreshSeconds == 0 ->
                    AdLogger.d("AdView",view.placement,"Auto refresh disabled (refreshSeconds = 0)")
                else -> {
                    // The earlier timer is cancelled so that at most one refresh is pending.
                    timer?.cancel()
                    timer = Timer().also { timer ->
                        timerTask = AdRefreshTask(this).also { task ->
                            timer.schedule(task, refreshSeconds * 1000L)
                        }
                    }
                }
            }
        }

        adListener?.onAdImpression(adInfo)
    }

    final override fun onAdLoadFail(err: DaroAdLoadError) {
        // Clearing isInLoading lets the next loadAd call go through.
        viewState.update { it.copy(isInLoading = false) }

        adListener?.onAdLoadFail(err)
    }

    /**
     * Events are acted on only while autoDetectLifecycle is true, and ON_DESTROY then tears the
     * view down completely.
     */
    final override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> if (autoDetectLifecycle) resume()
            Lifecycle.Event.ON_PAUSE -> if (autoDetectLifecycle) pause()
            Lifecycle.Event.ON_DESTROY -> if (autoDetectLifecycle) destroy()
            else -> {}
        }
    }

    fun pause() {
        AdLogger.d("AdView",placement,"Ad view paused")
        // The refresh timer is cancelled only when no load is in flight.
        if (viewState.value.isInLoading.not()) {
            refreshScheduler.run {
                timer?.cancel()
                timerTask?.cancel()
                timer = null
                timerTask = null
            }
        }

        if (refreshJob?.isActive == true) {
            AdLogger.d("AdView",placement,
                "Impression validation cancelled: LifecyclePause"
            )
            refreshJob?.cancel()
        }

        currentAd?.pause()
        onPause()
    }

    fun resume() {
        AdLogger.d("AdView",placement,"Ad view resumed")
        if (viewState.value.isInLoading.not()) {
            // Reloads when the shown ad was already impressed or nothing has filled yet, but only
            // with auto refresh on; with refreshSeconds = 0, a view that never filled stays empty
            // until loadAd is called.
            if (viewState.value.isCurrentAdImpressed || viewState.value.isAdFilled.not()) {
                if (refreshSeconds != 0) loadAd()
            }
        }

        currentAd?.let {
            it.resume()
            // Validation restarts only when no job is running, so resuming does not reset one
            // already in progress.
            if (refreshJob?.isActive == false || refreshJob == null) {
                startLifecycleRefresh()
            }
        }

        onResume()
    }

    fun setListener(adListener: DaroAdViewListener) {
        this.adListener = adListener
    }

    /**
     * The new ad becomes current before the old one is destroyed, and isCurrentAdImpressed is
     * reset so that the next impression arms a new timer.
     */
    final override fun onAdLoadSuccess(ad: DaroViewAd, adInfo: DaroAdInfo) {
        val previous = currentAd
        this.currentAd = ad

        ad.setListener(this)
        ad.setPaidEventListener { value: Int, currency: String, precision: Int ->
            paidEventListener?.invoke(value, currency, precision)
        }
        viewState.update {
            it.copy(isAdFilled = true, isInLoading = false, isCurrentAdImpressed = false)
        }

        val adView = ad.view
        // The ad view is added only if it is not already a child, and any existing children are
        // removed first, so the frame holds exactly that one view, centred and filling it.
        if (adView !in children) {
            adView.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
            if (childCount != 0) removeAllViews()
            addView(adView)
        }

        // Validation starts at once only when the bound owner is at least RESUMED; otherwise
        // resume starts it later.
        if ((lifecycleOwner?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true)) {
            startLifecycleRefresh()
        }

        previous?.destroy()

        adListener?.onAdLoadSuccess(ad, adInfo)
    }

    // Restarts the impression validation job in the owner's lifecycle scope.
    private fun startLifecycleRefresh() {
        // Skipped while a load is in flight, and any older job is cancelled so that only one runs.
        if (viewState.value.isInLoading) return
        refreshJob?.cancel()
        refreshJob = lifecycleOwner?.lifecycleScope?.launch {
            LifecycleRefreshJob(this@DaroAdView)
        }
    }

    internal fun setPaidEventListener(listener: (Int, String, Int) -> Unit) {
        paidEventListener = listener
    }

    abstract fun buildAdLoader(
        context: Context,
        adUnit: T
    ): DaroAdLoader<T, DaroViewAd, DaroAdLoadListener<in DaroViewAd>>

    /**
     * Returns null by default, so the base class always loads through the ad loader unless a
     * subclass supplies a preloader.
     */
    internal open fun getPreloaderIfExist(adUnit: T): DaroViewAdPreLoader<*, PreLoadedAd>? = null

    abstract fun PreLoadedAd.toDaroViewAd(): DaroViewAd

    open fun onDestroy() {}

    open fun onPause() {}

    open fun onResume() {}

    data class AdViewState(
        val isAdFilled: Boolean,
        val isInLoading: Boolean,
        val isCurrentAdImpressed: Boolean
    )

    companion object {
        /**
         * The loader comes from the subclass hook and gets the view as its listener, so its load
         * results reach onAdLoadSuccess and onAdLoadFail.
         */
        private fun <T : DaroViewAdUnit, PreLoadedAd : DaroAd<*>> createAdLoader(
            view: DaroAdView<T, PreLoadedAd>,
            context: Context
        ): DaroAdLoader<T, DaroViewAd, DaroAdLoadListener<in DaroViewAd>> =
            view.buildAdLoader(context, view.adUnit)
                .apply { setListener(view) }
    }
}
