/*
 * Gson model linking a daroAdUnitId to a mediationAdUnitId with an integer refreshInterval, under
 * pinned JSON keys.
 */
package droom.daro.core.data.network.model

import com.google.gson.annotations.SerializedName

data class AdUnitDto(
    @SerializedName("daroAdUnitId")
    val daroAdUnitId: String,
    @SerializedName("mediationAdUnitId")
    val mediationAdUnitId: String,
    @SerializedName("refreshInterval")
    val refreshInterval: Int,
)
