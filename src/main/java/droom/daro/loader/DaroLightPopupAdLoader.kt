/*
 * Loads light popup ads through a DaroNativeAdViewLoader, which in turn runs a DaroNativeAdLoader.
 * Each native result comes back as a view ad and is wrapped in a DaroLightPopupAdImpl before it
 * reaches this loader's listeners. buildNativeAdBinder inflates the popup view and styles it from
 * the ad unit's options. The binder it returns carries that view and the IDs the native ad is
 * rendered into. loadAdOnceInternal must install a fresh binder on the inner loader before calling
 * load, because the inner loader reads adBinder only when a result arrives.
 */
package droom.daro.loader

import android.content.Context
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import droom.daro.R
import droom.daro.core.adunit.DaroLightPopupAdUnit
import droom.daro.core.adunit.DaroNativeAdUnit
import droom.daro.core.listener.DaroAdLoadListener
import droom.daro.core.listener.DaroLightPopupAdLoaderListener
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import droom.daro.core.model.DaroLightPopupAd
import droom.daro.core.model.DaroNativeAdBinder
import droom.daro.core.model.DaroNativeAdChoicePlacement
import droom.daro.core.model.DaroViewAd

/**
 * The third superclass argument, true, is in the slot where DaroNativeAdViewLoader passes its
 * sendEventLog flag.
 */
class DaroLightPopupAdLoader(
    private val context: Context,
    val adUnit: DaroLightPopupAdUnit
) : DaroAdLoader<DaroLightPopupAdUnit, DaroLightPopupAd, DaroLightPopupAdLoaderListener>(
    context,
    adUnit,
    true,
    false
) {
    companion object {
        private fun buildNativeAdBinder(
            context: Context,
            unit: DaroLightPopupAdUnit
        ): DaroNativeAdBinder {
            // The layout is inflated with no parent, so the inflater ignores the root element's
            // layout_ attributes; whatever attaches the view supplies its layout params.
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_lightpopup, null, false)

            val options = unit.options

            val viewMediaContainer = view.findViewById<FrameLayout>(R.id.viewMediaContainer)
            // Cap the media container so the popup leaves 470dp of the screen height for the rest of the layout
            viewMediaContainer.viewTreeObserver.addOnGlobalLayoutListener {
                // The listener stays registered, so this check runs on every layout pass. Example:
                // heightPixels 2400 at density 3 makes 470dp equal 1410px, so maxHeight is 990. A
                // 1200px container is set to 990, and on later passes its height equals maxHeight,
                // so nothing more changes.
                val maxHeight =
                    view.resources.displayMetrics.heightPixels -
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                470f,
                                view.resources.displayMetrics
                            ).toInt()
                if (viewMediaContainer.height > maxHeight) {
                    viewMediaContainer.layoutParams.height = maxHeight
                    viewMediaContainer.requestLayout()
                }
            }
            view.findViewById<TextView>(R.id.viewTitle)
                .setTextColor(options.titleColor)

            view.findViewById<TextView>(R.id.viewBody)
                .setTextColor(options.bodyColor)

            view.findViewById<TextView>(R.id.viewCloseBtnText).let {
                it.text = options.closeButtonText
                it.setTextColor(options.closeButtonColor)
            }

            // SRC_IN paints closeButtonColor only where the icon is opaque, so the icon keeps its
            // shape.
            view.findViewById<ImageView>(R.id.viewCloseBtnIcon)
                .setColorFilter(options.closeButtonColor, PorterDuff.Mode.SRC_IN)

            view.findViewById<Button>(R.id.viewCtaBtn).let {
                val bg = context.getDrawable(R.drawable.cta_button_bg)!!.apply {
                    setTint(options.ctaBackgroundColor)
                }
                it.background = bg
                it.setTextColor(options.ctaTextColor)
            }

            view.findViewById<View>(R.id.viewBackground)
                .setBackgroundColor(options.backgroundColor)

            view.findViewById<View>(R.id.viewAdMain).let { viewAd ->
                val drawable = viewAd.background.current
                drawable.setTint(options.containerColor)
                viewAd.background = drawable
            }

            view.findViewById<TextView>(R.id.viewAdMarkLabel).let {
                it.setTextColor(options.adMarkLabelTextColor)
                it.setBackgroundColor(options.adMarkLabelBackgroundColor)
            }

            // Icon visibility is decided at each attach from whatever drawable the icon holds at
            // that moment, not at build time, when this code has set none. With no drawable, GONE
            // also removes the icon's space.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    view.findViewById<ImageView>(R.id.viewIcon).let {
                        if (it.drawable == null) it.visibility = View.GONE
                        else it.visibility = View.VISIBLE
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                }
            })

            // The IDs tell the renderer which children of the inflated layout receive the title,
            // body, CTA, icon and media. The AdChoices placement is fixed at bottom right.
            return DaroNativeAdBinder.Builder(view)
                .setTitleViewId(R.id.viewTitle)
                .setBodyTextViewId(R.id.viewBody)
                .setCallToActionViewId(R.id.viewCtaBtn)
                .setIconViewId(R.id.viewIcon)
                .setMediaViewGroupId(R.id.viewMedia)
                .setAdChoicePlacement(DaroNativeAdChoicePlacement.BOTTOM_RIGHT)
                .build()
        }
    }

    override val canLoadAd: Boolean = true

    /**
     * Each load gets a binder, and a view, of its own, so a popup already loaded or shown keeps
     * its content. The inner loader is created with sendEventLog false; the event-log listener is
     * passed to each DaroLightPopupAdImpl.
     */
    private val nativeAdViewLoader =
        DaroNativeAdViewLoader(context, DaroNativeAdUnit(adUnit.key, adUnit.placement), buildNativeAdBinder(context, adUnit), false).apply {
            // Relays results from the inner loader: a success is wrapped in a DaroLightPopupAdImpl
            // that carries this loader's event-log listener, and a failure is passed on unchanged.
            setListener(object : DaroAdLoadListener<DaroViewAd> {
                override fun onAdLoadSuccess(ad: DaroViewAd, adInfo: DaroAdInfo) {
                    this@DaroLightPopupAdLoader.onAdLoadSuccess(
                        DaroLightPopupAdImpl(ad, adInfo, this@DaroLightPopupAdLoader.getAdEventListenerForEventLog()),
                        adInfo)
                }

                override fun onAdLoadFail(err: DaroAdLoadError) {
                    this@DaroLightPopupAdLoader.onAdLoadFail(err)
                }
            })
        }

    /**
     * This replaces the binder built at construction before the first load. If a later call
     * replaces adBinder before an earlier load's result arrives, that earlier result is rendered
     * with the newer binder, because the inner loader reads adBinder on success.
     */
    override fun loadAdOnceInternal() {
        nativeAdViewLoader.adBinder = buildNativeAdBinder(context, adUnit)
        nativeAdViewLoader.load()
    }

    /**
     * Zero, as in DaroNativeAdViewLoader, while the innermost DaroNativeAdLoader sets 10.
     */
    override val retryThreshold: Int get() = 0
}
