/*
 * Describes how a native ad maps onto a layout: a root view, optional ids for the title, body,
 * call-to-action, icon and media group views, and where the ad-choice mark sits. The constructor
 * is private, so instances come only from Builder or from a DaroNativeAdTemplate.
 * DaroNativeAd.buildViewAdWithBinder takes the result. Any id the caller never sets stays null.
 */
package droom.daro.core.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import droom.daro.core.model.nativetemplate.DaroNativeAdTemplate

class DaroNativeAdBinder private constructor(
    val view: View,
    val titleViewId: Int?,
    val bodyViewId: Int?,
    val callToActionViewId: Int?,
    val iconViewId: Int?,
    val mediaViewGroupId: Int?,
    val adChoicePlacement: DaroNativeAdChoicePlacement
) {
    companion object {
        /**
         * Delegates wholly to the template, which decides the view and the ids.
         */
        fun fromTemplate(context: Context, template: DaroNativeAdTemplate): DaroNativeAdBinder {
            return template.buildNativeAdBinder(context)
        }
    }

    class Builder(private val view: View) {
        /**
         * Inflates with no parent, so layout parameters declared on the layout's root element are
         * not applied to the view.
         */
        constructor(context: Context, @LayoutRes layoutId: Int) : this(
            LayoutInflater.from(context).inflate(layoutId, null)
        )

        /**
         * Each id stays null until its setter is called, and a later call replaces the earlier id.
         */
        private var titleViewId: Int? = null
        private var bodyViewId: Int? = null
        private var callToActionViewId: Int? = null
        private var iconViewId: Int? = null
        private var mediaViewGroupId: Int? = null
        private var adChoicePlacement: DaroNativeAdChoicePlacement =
            DaroNativeAdChoicePlacement.TOP_RIGHT

        /**
         * Each call builds a new binder around the same view object, so binders built from one
         * Builder share a view.
         */
        fun build(): DaroNativeAdBinder = DaroNativeAdBinder(
            view,
            titleViewId,
            bodyViewId,
            callToActionViewId,
            iconViewId,
            mediaViewGroupId,
            adChoicePlacement
        )

        /**
         * Internal, so code outside the module keeps the TOP_RIGHT default.
         */
        internal fun setAdChoicePlacement(placement: DaroNativeAdChoicePlacement): Builder {
            this.adChoicePlacement = placement
            return this
        }

        fun setBodyTextViewId(@IdRes id: Int): Builder {
            this.bodyViewId = id
            return this
        }

        fun setCallToActionViewId(@IdRes id: Int): Builder {
            this.callToActionViewId = id
            return this
        }

        fun setIconViewId(@IdRes id: Int): Builder {
            this.iconViewId = id
            return this
        }

        fun setMediaViewGroupId(@IdRes id: Int): Builder {
            this.mediaViewGroupId = id
            return this
        }

        fun setTitleViewId(@IdRes id: Int): Builder {
            this.titleViewId = id
            return this
        }
    }
}
