/*
 * Builds styled native ad views from a closed set of layouts. Each subtype inflates its own layout
 * and applies the caller's colors to the child views. It then wraps the view in a
 * DaroNativeAdBinder that records which child view ids hold the title and call-to-action, plus the
 * icon and body text for Banner. The base class is sealed, so the set of templates is fixed.
 * buildNativeAdBinder is internal, so only this module triggers inflation.
 */
package droom.daro.core.model.nativetemplate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import droom.daro.R
import droom.daro.core.model.DaroNativeAdBinder

sealed class DaroNativeAdTemplate {
    /**
     * Inflates a fresh view on every call, so each binder gets its own view tree and nothing is
     * shared between calls.
     */
    internal abstract fun buildNativeAdBinder(context: Context) : DaroNativeAdBinder

    /**
     * A template whose color arguments are plain ints applied directly to views, so they must be
     * resolved color values, not resource ids.
     */
    class Banner(
        val backgroundColor: Int,
        val titleColor:  Int,
        val descriptionColor: Int,
        val ctaBackgroundColor: Int,
        val ctaTextColor: Int,
        val adMarkLabelTextColor: Int,
    ) : DaroNativeAdTemplate() {
        override fun buildNativeAdBinder(context: Context) : DaroNativeAdBinder {
            // Inflating with a null parent means the root's XML layout params are not applied
            // until the view is attached to a parent.
            val adView = LayoutInflater.from(context).inflate(R.layout.layout_native_banner_ad, null).apply {
                findViewById<View>(R.id.ad_content_container).setBackgroundColor(backgroundColor)
                findViewById<TextView>(R.id.viewTitle).setTextColor(titleColor)
                findViewById<TextView>(R.id.viewBody).setTextColor(descriptionColor)
                findViewById<TextView>(R.id.viewCtaBtn).setTextColor(ctaTextColor)
                // setBackgroundColor replaces whatever background drawable the call-to-action view
                // had in the layout, including any shape or ripple.
                findViewById<TextView>(R.id.viewCtaBtn).setBackgroundColor(ctaBackgroundColor)
                findViewById<TextView>(R.id.viewAdMark).setTextColor(adMarkLabelTextColor)
            }
            // Four ids are bound here. The ad mark and the container are only styled, not bound.
            return DaroNativeAdBinder.Builder(adView)
                .setTitleViewId(R.id.viewTitle)
                .setCallToActionViewId(R.id.viewCtaBtn)
                .setIconViewId(R.id.viewIcon)
                .setBodyTextViewId(R.id.viewBody)
                .build()
        }
    }

    /**
     * One contentColor tints the title, the divider, the button text and the arrow icon together.
     * Unlike in the other two templates, these fields are private.
     */
    class Line(
        private val backgroundColor: Int,
        private val contentColor:  Int,
        private val adMarkLabelBackgroundColor: Int,
        private val adMarkLabelTextColor: Int,
    ) : DaroNativeAdTemplate() {
        override fun buildNativeAdBinder(context: Context): DaroNativeAdBinder {
            val adView = LayoutInflater.from(context).inflate(R.layout.layout_native_line_ad, null).apply {
                findViewById<View>(R.id.ad_content_container).setBackgroundColor(backgroundColor)
                findViewById<TextView>(R.id.viewTitle).setTextColor(contentColor)
                findViewById<View>(R.id.viewDivider).setBackgroundColor(contentColor)
                findViewById<TextView>(R.id.viewBtnText).setTextColor(contentColor)
                findViewById<ImageView>(R.id.viewBtnArrowIcon).setColorFilter(contentColor)
                findViewById<TextView>(R.id.viewAdMark).setTextColor(adMarkLabelTextColor)
                // If getDrawable returns null, the safe call assigns null, and the ad mark is left
                // with no background.
                findViewById<View>(R.id.viewAdMark).background = context.getDrawable(R.drawable.background_ad_gray_badge)?.apply {
                    setTint(adMarkLabelBackgroundColor)
                }
            }
            // Only the title and call-to-action ids are bound. This layout gets no icon or body
            // binding.
            return DaroNativeAdBinder.Builder(adView)
                .setTitleViewId(R.id.viewTitle)
                .setCallToActionViewId(R.id.viewBtnText)
                .build()
        }
    }

    class LineCenter(
        val backgroundColor: Int,
        val contentColor:  Int,
        val adMarkLabelBackgroundColor: Int,
        val adMarkLabelTextColor: Int,
    ) : DaroNativeAdTemplate() {
        /**
         * Same steps as Line but with a different layout, so that layout must contain views with
         * every id looked up here, or findViewById fails.
         */
        override fun buildNativeAdBinder(context: Context): DaroNativeAdBinder {
            val adView = LayoutInflater.from(context).inflate(R.layout.layout_native_line_center_ad, null).apply {
                findViewById<View>(R.id.ad_content_container).setBackgroundColor(backgroundColor)
                findViewById<TextView>(R.id.viewTitle).setTextColor(contentColor)
                findViewById<View>(R.id.viewDivider).setBackgroundColor(contentColor)
                findViewById<TextView>(R.id.viewBtnText).setTextColor(contentColor)
                findViewById<ImageView>(R.id.viewBtnArrowIcon).setColorFilter(contentColor)
                findViewById<TextView>(R.id.viewAdMark).setTextColor(adMarkLabelTextColor)
                findViewById<View>(R.id.viewAdMark).background = context.getDrawable(R.drawable.background_ad_gray_badge)?.apply {
                    setTint(adMarkLabelBackgroundColor)
                }
            }
            return DaroNativeAdBinder.Builder(adView)
                .setTitleViewId(R.id.viewTitle)
                .setCallToActionViewId(R.id.viewBtnText)
                .build()
        }
    }
}
