/*
 * Device identity sent once per AdEventsDto batch, serialized by Gson under keys equal to the
 * property names.
 */
package droom.daro.core.data.network.model

import com.google.gson.annotations.SerializedName

data class DeviceDto(
    @SerializedName("adId")
    val adId: String,
    @SerializedName("deviceId")
    val deviceId: String,
    @SerializedName("os")
    val os: String,
    @SerializedName("osVersion")
    val osVersion: String,
)
