/*
 * Shows a banner ad, taking a matching preloaded banner when one exists and otherwise building its
 * own banner loader. Preloads started by requestPreload begin loading at once and wait in a list
 * shared by all instances until one is claimed.
 */
package droom.daro.view

import android.content.Context

import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroViewAd
import droom.daro.loader.DaroAdLoader
import droom.daro.loader.DaroBannerAdLoader

class DaroBannerAdView(context: Context, adUnit: DaroBannerAdUnit) :
    DaroAdView<DaroBannerAdUnit, DaroViewAd>(context, adUnit) {

    /**
     * Banner loads already yield view ads, so the ad passes through unchanged.
     */
    override fun DaroViewAd.toDaroViewAd(): DaroViewAd = this

    override fun buildAdLoader(
        context: Context,
        adUnit: DaroBannerAdUnit
    ): DaroAdLoader<DaroBannerAdUnit, DaroViewAd, DaroAdLoadListener<in DaroViewAd>> =
        DaroBannerAdLoader(context, adUnit)

    /**
     * Matches on key, banner size and placement; the first match is removed from the shared list,
     * so each preload is claimed once.
     */
    override fun getPreloaderIfExist(adUnit: DaroBannerAdUnit): DaroViewAdPreLoader<*, DaroViewAd>? =
        preLoaders.firstOrNull { it.adUnit.key == adUnit.key && it.adUnit.bannerSize == adUnit.bannerSize && it.adUnit.placement == adUnit.placement }
            ?.apply {
                preLoaders.remove(this)
            }

    companion object {
        private val preLoaders = arrayListOf<DaroBannerViewAdPreLoader>()
        fun requestPreload(context: Context, adUnit: DaroBannerAdUnit) {
            preLoaders.add(DaroBannerViewAdPreLoader(context, adUnit))
        }
    }
}
