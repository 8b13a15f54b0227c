/*
 * Builds a MAX native ad view from a Daro binder. The caller's view is moved into an inflated
 * container, and the ad-choices slot is placed in the corner the binder names. The call-to-action,
 * icon and media slots fall back to dummy views in that layout when the binder gives no usable
 * view. The loader then fills the view with the ad, and a tap on the ad view is forwarded to the
 * call-to-action button.
 */
package droom.daro.m.nativead

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import droom.daro.core.model.DaroNativeAdBinder
import droom.daro.core.model.DaroNativeAdChoicePlacement
import droom.daro.m.R

internal object DaroMNativeAdRenderer {

    /**
     * Clicks whichever view MAX bound as the call-to-action, so a tap on the whole ad view goes
     * down the same path as a tap on that button.
     */
    private fun performCallToActionClick(maxNativeAdView: MaxNativeAdView, view: View) {
        maxNativeAdView.callToActionButton.performClick()
    }

    fun DaroNativeAdBinder.renderApplovinNativeAd(
        context: Context,
        ad: MaxAd,
        loader: MaxNativeAdLoader
    ): MaxNativeAdView {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.layout_m_native_container, null)

        // A view can have only one parent, so addView would throw if the caller's view were still
        // attached elsewhere, for example after an earlier render.
        if (view.parent != null) {
            (view.parent as ViewGroup).removeView(view)
        }
        layout.findViewById<FrameLayout>(R.id.native_ad_container)?.addView(view)

        val adOptionsView: View = layout.findViewById(R.id.ad_options_view)
        // The cast assumes the options view sits directly in a FrameLayout in this layout; any
        // other parent type throws ClassCastException.
        val params = adOptionsView.layoutParams as FrameLayout.LayoutParams
        // For example, BOTTOM_RIGHT becomes BOTTOM or END, which puts the ad-choices icon in the
        // lower trailing corner, the lower right in a left-to-right layout.
        val gravity = when (adChoicePlacement) {
            DaroNativeAdChoicePlacement.TOP_LEFT -> Gravity.TOP or Gravity.START
            DaroNativeAdChoicePlacement.TOP_RIGHT -> Gravity.TOP or Gravity.END
            DaroNativeAdChoicePlacement.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
            DaroNativeAdChoicePlacement.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
        }
        params.gravity = gravity
        // Setting the params back makes the view request a new layout, so the changed gravity
        // takes effect.
        adOptionsView.layoutParams = params

        var binderBuilder = MaxNativeAdViewBinder.Builder(layout)
        if (titleViewId != null) {
            binderBuilder = binderBuilder.setTitleTextViewId(titleViewId)
        }
        if (bodyViewId != null) {
            binderBuilder = binderBuilder.setBodyTextViewId(bodyViewId)
        }
        val callToActionButtonId = callToActionViewId
        if (callToActionButtonId != null) {
            // Only a real Button is handed to MAX. A plain TextView gets the ad's call-to-action
            // text written directly, and MAX is bound to the dummy view instead.
            val button = view.findViewById<View>(callToActionButtonId)
            if (button is Button) {
                binderBuilder = binderBuilder.setCallToActionButtonId(callToActionButtonId)
            } else {
                if (button is TextView) {
                    val text = ad.nativeAd?.callToAction
                    // The text is empty when the ad has no native data or no call-to-action text.
                    button.text = text ?: ""
                }
                binderBuilder = binderBuilder.setCallToActionButtonId(R.id.view_dummy_cta)
            }
        } else {
            binderBuilder = binderBuilder.setCallToActionButtonId(R.id.view_dummy_cta)
        }

        binderBuilder = binderBuilder.setIconImageViewId(iconViewId ?: R.id.view_dummy_image)

        val maxNativeAdView = binderBuilder
            .setMediaContentViewGroupId(mediaViewGroupId ?: R.id.view_dummy_mediagroup)
            .setOptionsContentViewGroupId(R.id.ad_options_view)
            .build()
            .let { MaxNativeAdView(it, context) }

        loader.render(maxNativeAdView, ad)
        // Set after render, so this listener is in place on the finished view that is returned.
        maxNativeAdView.setOnClickListener {
            performCallToActionClick(maxNativeAdView, it)
        }

        return maxNativeAdView
    }
}
