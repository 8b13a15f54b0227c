/*
 * Shows a native ad, rendering it through a binder that must be set before loading. Preloads from
 * requestPreload hold raw native ads in a list shared by all instances and are turned into view
 * ads with the binder only once claimed.
 */
package droom.daro.view

import android.content.Context

import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.model.DaroNativeAd
import droom.daro.core.model.DaroNativeAdBinder
import droom.daro.core.model.DaroViewAd
import droom.daro.loader.DaroAdLoader
import droom.daro.loader.DaroNativeAdViewLoader

class DaroNativeAdView(context: Context, adUnit: DaroNativeAdUnit) :
    DaroAdView<DaroNativeAdUnit, DaroNativeAd>(context, adUnit) {

    /**
     * Null until setAdBinder is called; both toDaroViewAd and buildAdLoader throw
     * IllegalStateException while it is unset.
     */
    private var adBinder: DaroNativeAdBinder? = null

    fun setAdBinder(adBinder: DaroNativeAdBinder) {
        this.adBinder = adBinder
    }

    override fun DaroNativeAd.toDaroViewAd(): DaroViewAd {
        check(adBinder != null) { "calll setAdBinder() first to render ad" }
        return buildViewAdWithBinder(context, adBinder!!)
    }

    override fun buildAdLoader(
        context: Context, adUnit: DaroNativeAdUnit
    ): DaroAdLoader<DaroNativeAdUnit, DaroViewAd, DaroAdLoadListener<in DaroViewAd>> {
        check(adBinder != null) { "calll setAdBinder() first to render ad" }
        return DaroNativeAdViewLoader(context, adUnit, adBinder!!, true)
    }

    /**
     * Unlike banners, no size is compared: key and placement alone pick the preload, which is then
     * removed so it is used once.
     */
    override fun getPreloaderIfExist(adUnit: DaroNativeAdUnit): DaroViewAdPreLoader<*, DaroNativeAd>? =
        preLoaders.firstOrNull { it.adUnit.key == adUnit.key && it.adUnit.placement == adUnit.placement }
            ?.apply {
                preLoaders.remove(this)
            }

    companion object {
        private val preLoaders = arrayListOf<DaroNativeViewAdPreLoader>()
        fun requestPreload(context: Context, adUnit: DaroNativeAdUnit) {
            preLoaders.add(DaroNativeViewAdPreLoader(context, adUnit))
        }
    }
}
