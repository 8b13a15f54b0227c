/*
 * Turns native ad loads into ready view ads. It runs a DaroNativeAdLoader, and on each success
 * builds a view from the ad with the current adBinder before passing it to its own listeners.
 * Failures are forwarded as they are. Callers may swap adBinder between loads.
 */
package droom.daro.loader

import android.content.Context
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroNativeAd
import droom.daro.core.model.DaroNativeAdBinder
import droom.daro.core.model.DaroViewAd

class DaroNativeAdViewLoader(
    context: Context,
    val adUnit: DaroNativeAdUnit,
    var adBinder: DaroNativeAdBinder,
    sendEventLog: Boolean = false
) : DaroAdLoader<DaroNativeAdUnit, DaroViewAd, DaroAdLoadListener<in DaroViewAd>>(
    context,
    adUnit,
    sendEventLog,
    false
) {
    override val canLoadAd: Boolean = true

    private val nativeAdLoader =
        DaroNativeAdLoader(context, adUnit).apply {
            setListener(object : DaroAdLoadListener<DaroNativeAd> {
                override fun onAdLoadSuccess(ad: DaroNativeAd, adInfo: DaroAdInfo) {
                    // Every success is rendered with the constructor's context and the adBinder
                    // set when it arrives.
                    this@DaroNativeAdViewLoader.onAdLoadSuccess(
                        ad.buildViewAdWithBinder(context, adBinder), adInfo)
                }

                override fun onAdLoadFail(err: DaroAdLoadError) {
                    this@DaroNativeAdViewLoader.onAdLoadFail(err)
                }
            })
        }

    /**
     * Each load is a single call on the inner loader, which sets a retry threshold of 10, while
     * this loader's own threshold is 0.
     */
    override fun loadAdOnceInternal() {
        nativeAdLoader.load()
    }

    override val retryThreshold: Int get() = 0
}
