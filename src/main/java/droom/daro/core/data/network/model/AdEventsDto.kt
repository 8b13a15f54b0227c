/*
 * Request body for sendLogEvents: a batch of AdEventDto entries sent with one DeviceDto plus
 * shared country, mediation platform and SDK version.
 */
package droom.daro.core.data.network.model

import com.google.gson.annotations.SerializedName

data class AdEventsDto(
    @SerializedName("events")
    val events: List<AdEventDto>,
    @SerializedName("device")
    val device: DeviceDto,
    @SerializedName("country")
    val country: String,
    @SerializedName("mediationPlatform")
    val mediationPlatform: String,
    @SerializedName("sdkVersion")
    val sdkVersion: String,
)
