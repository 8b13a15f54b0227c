/*
 * Loads a single AppLovin MAX banner or MREC view for a Daro banner ad unit and reports the
 * outcome to a load listener. load builds the MaxAdView, stops auto refresh and copies in the
 * local extra parameters. It then registers the listeners and starts the load. On success the view
 * is wrapped in a DaroMBannerAd together with the event-log listener; on failure the MAX error is
 * mapped to a Daro load error. The layout size is applied only when the view is attached to a
 * window.
 */
package droom.daro.m.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.listener.DaroAdListener
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.mediation.InternalSingleAdLoader
import droom.daro.core.model.DaroBannerSize
import droom.daro.core.model.DaroViewAd
import droom.daro.m.mapper.toDaroAdInfo
import droom.daro.m.mapper.toDaroLoadError
import droom.daro.m.network.ApplovinMediationHelper
import kotlin.math.roundToInt

internal class InternalDaroMBannerSingleLoader(context: Context, adUnit: DaroBannerAdUnit) :
    InternalSingleAdLoader<DaroViewAd>(context, adUnit) {

    val bannerSize = adUnit.bannerSize

    override suspend fun load(
        adLoadListener: DaroAdLoadListener<in DaroViewAd>,
        adListenerForEventLog: DaroAdListener
    ) {
        // This when is an expression argument with no else branch, so it must cover every
        // DaroBannerSize case.
        val adView = MaxAdView(
            mediationAdUnitId, when (bannerSize) {
                DaroBannerSize.Banner -> MaxAdFormat.BANNER
                DaroBannerSize.MREC -> MaxAdFormat.MREC
            }, context
        )
        // Stopping auto refresh keeps the view on the one ad this load fetched.
        adView.stopAutoRefresh()
        ApplovinMediationHelper.getLocalExtraParameters(adView.context, adUnit).forEach {
            adView.setLocalExtraParameter(it.key, it.value)
        }
        // Only load success and load failure reach adLoadListener. Display, hide, click, expand
        // and collapse events are ignored in this listener.
        adView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                adLoadListener.onAdLoadSuccess(
                    DaroMBannerAd(adView, adListenerForEventLog),
                    maxAd.toDaroAdInfo()
                )
            }

            override fun onAdDisplayed(maxAd: MaxAd) {}
            override fun onAdHidden(maxAd: MaxAd) {}
            override fun onAdClicked(maxAd: MaxAd) {}
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                adLoadListener.onAdLoadFail(error.toDaroLoadError())
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {}
            override fun onAdExpanded(maxAd: MaxAd) {}
            override fun onAdCollapsed(maxAd: MaxAd) {}
        })
        // Layout params are set on every attach, because only then is the parent known. In a
        // FrameLayout the view is centered at its pixel size; any other parent gets plain
        // ViewGroup params of the same size.
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                with(adView) {
                    layoutParams = if (v.parent is FrameLayout) {
                        FrameLayout.LayoutParams(
                            convertDpToPx(adView.context, bannerSize.width),
                            convertDpToPx(adView.context, bannerSize.height),
                        ).apply {
                            if (v.parent is FrameLayout) gravity = Gravity.CENTER}
                    } else {
                        ViewGroup.LayoutParams(
                            convertDpToPx(adView.context, bannerSize.width),
                            convertDpToPx(adView.context, bannerSize.height)
                        )
                    }
                }
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
        adView.loadAd()
    }

    /**
     * Multiplies dp by the screen density and rounds. For example, 50 dp at density 2.75 gives
     * 137.5, which rounds to 138 px.
     */
    private fun convertDpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).roundToInt()
}
