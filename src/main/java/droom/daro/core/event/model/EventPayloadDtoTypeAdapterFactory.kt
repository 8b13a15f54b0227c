package droom.daro.core.event.model

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import droom.daro.core.data.network.model.AdEventDto
import droom.daro.core.data.network.model.EventPayloadDto

/**
 * Reads a stored AdEventDto back with the payload subtype that its eventType names (Impression and
 * Click payloads have the same fields, so the fields alone cannot tell). Writing is left to Gson,
 * so the JSON keeps the keys given by SerializedName.
 */
internal class EventPayloadDtoTypeAdapterFactory : TypeAdapterFactory {
    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (type.rawType != AdEventDto::class.java) return null
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

            override fun read(reader: JsonReader): T {
                val json = gson.getAdapter(JsonElement::class.java).read(reader).asJsonObject
                val eventType = json.get("eventType").asString
                val payloadType = when (eventType) {
                    "ad_request" -> EventPayloadDto.AdRequestEvent::class.java
                    "ad_response" -> EventPayloadDto.AdResponse::class.java
                    "ad_response_error" -> EventPayloadDto.AdResponseError::class.java
                    "ad_impression" -> EventPayloadDto.ImpressionEvent::class.java
                    "ad_click" -> EventPayloadDto.ClickEvent::class.java
                    else -> throw JsonParseException("Unknown eventType: $eventType")
                }
                return AdEventDto(
                    createdAt = json.get("createdAt").asLong,
                    eventId = json.get("eventId").asString,
                    eventType = eventType,
                    payload = gson.fromJson(json.get("payload"), payloadType),
                ) as T
            }
        }.nullSafe()
    }
}
