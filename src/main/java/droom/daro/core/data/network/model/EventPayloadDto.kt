/*
 * Describes ad event payloads that Gson serializes under the field names given in @SerializedName,
 * and maps each payload type to a fixed event name string.
 */
package droom.daro.core.data.network.model

import com.google.gson.annotations.SerializedName

sealed interface EventPayloadDto {
    /**
     * Because the interface is sealed, this when needs no else branch; adding a payload class
     * fails to compile until it gets a name here.
     */
    fun getEventName(): String = when (this) {
        is AdRequestEvent -> "ad_request"
        is AdResponse -> "ad_response"
        is AdResponseError -> "ad_response_error"
        is ImpressionEvent -> "ad_impression"
        is ClickEvent -> "ad_click"
    }

    data class AdRequestEvent(
        @SerializedName("adUnitId") val adUnitId: String,
        @SerializedName("adFormat") val adFormat: String,
    ): EventPayloadDto

    /**
     * Unlike AdRequestEvent, a response also names the ad network and carries latency as an Int.
     */
    data class AdResponse(
        @SerializedName("adUnitId") val adUnitId: String,
        @SerializedName("adFormat") val adFormat: String,
        @SerializedName("adNetwork") val adNetwork: String,
        @SerializedName("latency") val latency: Int,
    ): EventPayloadDto

    data class ImpressionEvent(
        @SerializedName("adUnitId") val adUnitId: String,
        @SerializedName("adFormat") val adFormat: String,
        @SerializedName("adNetwork") val adNetwork: String,
    ): EventPayloadDto

    data class ClickEvent(
        @SerializedName("adUnitId") val adUnitId: String,
        @SerializedName("adFormat") val adFormat: String,
        @SerializedName("adNetwork") val adNetwork: String,
    ): EventPayloadDto

    /**
     * Holds the same fields as AdResponse plus the error code and message; its event name is
     * ad_response_error.
     */
    data class AdResponseError(
        @SerializedName("adUnitId") val adUnitId: String,
        @SerializedName("adFormat") val adFormat: String,
        @SerializedName("adNetwork") val adNetwork: String,
        @SerializedName("latency") val latency: Int,
        @SerializedName("code") val code: Int,
        @SerializedName("message") val message: String,
    ): EventPayloadDto
}
