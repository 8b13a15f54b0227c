/*
 * Loads native ads through the shared DaroDefaultAdLoader behavior with a retry threshold of 10,
 * and DaroNativeAdViewLoader runs it to get ads for rendering.
 */
package droom.daro.loader

import android.content.Context
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroNativeAd

class DaroNativeAdLoader(
    context: Context,
    val adUnit: DaroNativeAdUnit
) : DaroDefaultAdLoader<DaroNativeAdUnit, DaroNativeAd, DaroAdLoadListener<in DaroNativeAd>>(
    context,
    adUnit
) {
    override val retryThreshold: Int = 10
}
