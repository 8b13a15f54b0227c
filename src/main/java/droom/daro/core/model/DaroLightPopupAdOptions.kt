/*
 * Styling for the light popup ad: ARGB colors marked @ColorInt plus the close-button label. Every
 * field has a default, so callers override only what they need.
 */
package droom.daro.core.model

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Color.parseColor runs on each construction that omits a color. The first default has eight hex
 * digits, so it carries an alpha byte, while the others have six and are opaque.
 */
data class DaroLightPopupAdOptions(
    @ColorInt val backgroundColor: Int = Color.parseColor("#B2121416"),
    @ColorInt val containerColor: Int = Color.parseColor("#121416"),
    @ColorInt val adMarkLabelTextColor: Int = Color.parseColor("#F7FAFF"),
    @ColorInt val adMarkLabelBackgroundColor: Int = Color.parseColor("#3E434F"),
    @ColorInt val titleColor: Int = Color.parseColor("#F7FAFF"),
    @ColorInt val bodyColor: Int = Color.parseColor("#B6BECC"),
    @ColorInt val ctaBackgroundColor: Int = Color.parseColor("#EB2640"),
    @ColorInt val ctaTextColor: Int = Color.parseColor("#FFFFFF"),
    val closeButtonText: String = "Close",
    @ColorInt val closeButtonColor: Int = Color.parseColor("#F7FAFF")
)
