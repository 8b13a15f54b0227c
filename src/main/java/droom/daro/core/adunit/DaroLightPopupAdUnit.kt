/*
 * Holds a light popup ad unit with a fixed LIGHT_POPUP format; default options are used when none
 * are given.
 */
package droom.daro.core.adunit

import droom.daro.core.model.DaroLightPopupAdOptions

data class DaroLightPopupAdUnit(
    override val key: String,
    override val placement: String,
    val options: DaroLightPopupAdOptions = DaroLightPopupAdOptions()
) : DaroAdUnit {
    override val format: DaroAdUnit.Format = DaroAdUnit.Format.LIGHT_POPUP
}
