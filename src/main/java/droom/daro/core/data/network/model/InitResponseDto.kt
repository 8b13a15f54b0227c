/*
 * Holds the init reply as Gson maps it; adUnits may be null, the other fields are declared
 * non-null.
 */
package droom.daro.core.data.network.model

import com.google.gson.annotations.SerializedName

data class InitResponseDto (
    @SerializedName("adUnits") val adUnits: List<AdUnitDto>?,
    @SerializedName("mediationPlatform") val mediationPlatform: String,
    @SerializedName("feeRate") val feeRate: Float,
)
