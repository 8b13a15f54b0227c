package droom.daro.m.nativead

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.mediation.InternalSingleAdLoader
import droom.daro.core.model.DaroNativeAd
import droom.daro.m.mapper.toDaroAdInfo
import droom.daro.m.mapper.toDaroLoadError

/**
 * Loads one native ad with MaxNativeAdLoader. The result is handed back as a DaroNativeAd, rendered
 * later through the binder the caller gives buildViewAdWithBinder.
 */
internal class InternalDaroMNativeSingleLoader(
    context: Context,
    adUnit: DaroNativeAdUnit
) : InternalSingleAdLoader<DaroNativeAd>(context, adUnit) {

    override suspend fun load(
        adLoadListener: DaroAdLoadListener<in DaroNativeAd>,
        adListenerForEventLog: DaroAdListener
    ) {
        val loader = MaxNativeAdLoader(mediationAdUnitId, context)
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            // The supplied adView is ignored and the view is built later from the binder. The same
            // loader goes into the result so the ad stays paired with it.
            override fun onNativeAdLoaded(adView: MaxNativeAdView?, ad: MaxAd) {
                adLoadListener.onAdLoadSuccess(
                    DaroMNativeAd(ad, loader, adListenerForEventLog),
                    ad.toDaroAdInfo()
                )
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                adLoadListener.onAdLoadFail(error.toDaroLoadError())
            }
        })
        // This returns once the request starts. Success or failure arrives only through the
        // listener.
        loader.loadAd()
    }
}
