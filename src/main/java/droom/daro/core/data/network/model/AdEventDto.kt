/*
 * Gson model of one analytics event; SerializedName pins each JSON key, so renaming a property
 * leaves the wire format unchanged.
 */
package droom.daro.core.data.network.model

import com.google.gson.annotations.SerializedName

data class AdEventDto(
    @SerializedName("createdAt")
    val createdAt: Long,
    @SerializedName("eventId")
    val eventId: String,
    @SerializedName("eventType")
    val eventType: String,
    @SerializedName("payload")
    val payload: EventPayloadDto,
)
