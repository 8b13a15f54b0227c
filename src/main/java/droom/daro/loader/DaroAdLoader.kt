package droom.daro.loader

import android.content.Context
import droom.daro.Daro
import droom.daro.core.adunit.DaroAdUnit
import droom.daro.core.event.RemoteAdEventLogger
import droom.daro.core.event.model.AdEventLog
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroAd
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.logger.AdLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("DuplicatedCode")
abstract class DaroAdLoader<T : DaroAdUnit, Ad: DaroAd<*>, LISTENER : DaroAdLoadListener<in Ad>> (
    context: Context,
    private val adUnit: T,
    private val sendEventLog: Boolean,
    private val logEnabled: Boolean = true
) : DaroAdLoadListener<Ad> {

    private val logTag = "AdLoader"

    // whether this loader is cancelled. While this is true, failed loads are not retried.
    // cancelled is different from loading; a loader can be cancelled while loading
    private var cancelled = true

    private val adEventListenerForEventLog = object :  DaroAdListener {
        override fun onAdImpression(responseInfo: DaroAdInfo) {
            logMessage("Ad impression recorded")
            if (sendEventLog) {
                RemoteAdEventLogger.sendLogEvent(AdEventLog.Impression.create(adUnit, responseInfo))
            }
        }
        override fun onAdClicked(responseInfo: DaroAdInfo) {
            logMessage("Ad click recorded")
            if (sendEventLog) {
                RemoteAdEventLogger.sendLogEvent(AdEventLog.Click.create(adUnit, responseInfo))
            }
        }
    }

    // Scope for load attempts
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    // Whether this loader is actively loading an ad
    private var loading = false

    // Number of retries made for the current load; 0 during the first attempt
    private var retryCount = 0

    // Override this to adjust maximum number of retries
    abstract val retryThreshold: Int

    abstract val canLoadAd: Boolean

    // Implement this to add additional behavior when ad load is triggered
    abstract fun loadAdOnceInternal()

    // Override this to adjust retry period
    open fun calculateRetryDelayTime(retryCount: Int): Long {
        // Linear backoff: retry 1 waits 500 ms and retry 10 waits 5000 ms. It is never 0, because
        // retryCount is raised before this call.
        return retryCount * 500L
    }

    var adLoadListener: LISTENER? = null

    // job to delay ad loading. This should be canceled by #destroy().
    private var retryJob: Job? = null

    /**
     * Listener that sends impression and click events to the event log.
     */
    fun getAdEventListenerForEventLog(): DaroAdListener {
        return adEventListenerForEventLog
    }

    fun getCoroutineScope() : CoroutineScope {
        return scope
    }

    private fun logMessage(message: String) {
        if (logEnabled) {
            AdLogger.d(logTag, adUnit.placement, message)
        }
    }

    fun setListener(adListener: LISTENER) {
        this.adLoadListener = adListener
    }

    fun load() {
        if (Daro.isInitCallNeeded) {
            val err = object : DaroAdLoadError() {
                override val code: Int = -2
                override val message: String = "Daro.init() must be called before load()"
                override val latency: Int = 0
                override val networkName: String? = null
            }
            onAdLoadFail(err)
            return
        }

        // A second load() while an attempt or its retries are pending is dropped.
        if (loading) {
            logMessage("Load request ignored - already loading")
            return
        }

        loading = true
        // Reset for each request, so failures retry again and the count restarts after destroy()
        // or after retries run out.
        cancelled = false
        retryCount = 0

        logMessage("Loading attempt #$retryCount")
        if (sendEventLog) {
            RemoteAdEventLogger.sendLogEvent(AdEventLog.Request.create(adUnit))
        }
        scope.launch {
            loadAdOnceInternal()
        }
    }

    // No need to override this
    final override fun onAdLoadSuccess(ad: Ad, responseInfo: DaroAdInfo) {
        logMessage("Load successful (attempt #$retryCount)")
        if (sendEventLog) {
            RemoteAdEventLogger.sendLogEvent(AdEventLog.Response.create(adUnit, responseInfo))
        }

        // loading is cleared only after the listener returns, so a load() made inside this
        // callback is ignored.
        adLoadListener?.onAdLoadSuccess(ad, responseInfo)
        loading = false
    }

    // No need to override this
    final override fun onAdLoadFail(err: DaroAdLoadError) {
        logMessage("Load failed (attempt #$retryCount)")
        if (sendEventLog) {
            RemoteAdEventLogger.sendLogEvent(AdEventLog.ResponseError.create(adUnit, err))
        }

        // Gives up after retryThreshold retries, which is retryThreshold + 1 attempts. It gives up
        // at once when cancelled or when canLoadAd is false.
        if (retryCount >= retryThreshold || cancelled || !canLoadAd) {
            // Case-sensitive match. The error is wrapped only to append a hint; code, latency and
            // network name are kept.
            val finalError = if (err.message.contains("no fill")) {
                object : DaroAdLoadError() {
                    override val code: Int = err.code
                    override val message: String =
                        "${err.message}\n\nIf no fill persists, please verify app-ads.txt configuration at https://dashboard.adsdk.example"
                    override val latency: Int = err.latency
                    override val networkName: String? = err.adNetworkName
                }
            } else {
                err
            }

            adLoadListener?.onAdLoadFail(finalError)
            loading = false
        } else {
            retryCount++
            val retryDelayTime = calculateRetryDelayTime(retryCount)
            // Launched outside scope, so scope.cancel() alone would not stop the delay; destroy()
            // cancels this job separately.
            retryJob = CoroutineScope(Dispatchers.Main).launch {
                delay(retryDelayTime)
                startLoadAttempt(this@DaroAdLoader)
            }
        }
    }

    companion object {
        /**
         * Unlike load(), this keeps retryCount and loading and skips the duplicate-load check.
         */
        private fun startLoadAttempt(loader: DaroAdLoader<*, *, *>) {
            loader.logMessage("Loading attempt #${loader.retryCount}")
            if (loader.sendEventLog) {
                RemoteAdEventLogger.sendLogEvent(AdEventLog.Request.create(loader.adUnit))
            }

            loader.scope.launch {
                loader.loadAdOnceInternal()
            }
        }
    }

    // cancels this loader
    fun destroy() {
        cancelled = true
        loading = false
        retryJob?.cancel()
        retryJob = null
        logMessage("Load request cancelled")
        // Nothing already launched on scope runs after this, including pending retry attempts and
        // work started through getCoroutineScope(); the scope stays usable for a later load().
        scope.coroutineContext.cancelChildren()
    }
}
