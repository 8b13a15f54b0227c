/*
 * Holds a banner ad unit's key, placement and size. The size picks both its format and the
 * manifest key used to find its slot UUID.
 */
package droom.daro.core.adunit

import android.content.Context
import droom.daro.core.model.DaroBannerSize
import droom.daro.core.util.ManifestUtils

data class DaroBannerAdUnit(
    override val key: String,
    override val placement: String,
    val bannerSize: DaroBannerSize
) : DaroViewAdUnit {
    /**
     * Only MREC maps to the MREC format; every other size counts as BANNER.
     */
    override val format: DaroAdUnit.Format =
        if (bannerSize == DaroBannerSize.MREC) DaroAdUnit.Format.MREC else DaroAdUnit.Format.BANNER

    fun getApsSlotUUID(context: Context): String {
        val key = when (bannerSize) {
            DaroBannerSize.MREC -> "APS_SLOT_UUID_MREC"
            else -> "APS_SLOT_UUID_BANNER"
        }
        // Returns an empty string instead of null when the lookup finds nothing.
        return ManifestUtils.getManifestMetaData(context, key) ?: ""
    }
}
