/*
 * Holds an interstitial ad unit with a fixed format and reads its slot UUID from manifest
 * metadata.
 */
package droom.daro.core.adunit

import android.content.Context
import droom.daro.core.util.ManifestUtils

data class DaroInterstitialAdUnit(
    override val key: String,
    override val placement: String
) : DaroDefaultAdUnit {
    override val format: DaroAdUnit.Format = DaroAdUnit.Format.INTERSTITIAL

    /**
     * Yields an empty string when the lookup returns null.
     */
    fun getApsSlotUUID(context: Context): String =
        ManifestUtils.getManifestMetaData(context, "APS_SLOT_UUID_INTERSTITIAL") ?: ""
}
