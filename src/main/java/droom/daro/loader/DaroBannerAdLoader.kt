/*
 * Banner ad loader that fixes the unit type to DaroBannerAdUnit and the result to DaroViewAd. Its
 * only own setting is the retry threshold.
 */
package droom.daro.loader

import android.content.Context
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroViewAd

class DaroBannerAdLoader(
    context: Context,
    val adUnit: DaroBannerAdUnit,
) : DaroDefaultAdLoader<DaroBannerAdUnit, DaroViewAd, DaroAdLoadListener<in DaroViewAd>>(
    context,
    adUnit
) {

    /**
     * This getter always returns 10, whatever the ad unit.
     */
    override val retryThreshold: Int
        get() = 10

}
