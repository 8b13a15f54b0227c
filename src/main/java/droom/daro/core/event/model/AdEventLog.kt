/*
 * Defines the closed set of ad events the logger accepts: request, response, response error,
 * impression and click, each tied to a DaroAdUnit. Every subtype has a companion create factory
 * that stamps a random UUID as the event ID and the current wall-clock time in milliseconds.
 * Callers supply only the ad unit and, where the type needs it, the response info or load error.
 * Because the class is sealed, a when over AdEventLog can cover all five cases without an else
 * branch.
 */
package droom.daro.core.event.model

import droom.daro.core.adunit.DaroAdUnit
import droom.daro.core.model.DaroAdInfo
import droom.daro.core.model.DaroAdLoadError
import java.util.UUID

sealed class AdEventLog {
    abstract val adUnit: DaroAdUnit
    abstract val eventId: String
    abstract val createdAt: Long

    /**
     * Read from adUnit on each access rather than stored, so the format and ID always match the
     * unit the event carries.
     */
    val adFormat: DaroAdUnit.Format
        get() = adUnit.format

    val adUnitID: String
        get() = adUnit.key

    /**
     * Data class with a public constructor, so a caller may also pass its own eventId and
     * createdAt. Equality compares every field, so two create calls with the same inputs are
     * unequal because their UUIDs differ.
     */
    data class Impression(
        override val adUnit: DaroAdUnit,
        override val eventId: String,
        val adResponseInfo: DaroAdInfo,
        override val createdAt: Long = System.currentTimeMillis(),
    ) : AdEventLog() {
        companion object {
            fun create(adUnit: DaroAdUnit, adResponseInfo: DaroAdInfo): Impression {
                return Impression(
                    adUnit = adUnit,
                    eventId = UUID.randomUUID().toString(),
                    adResponseInfo = adResponseInfo,
                    createdAt = System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * Same fields as Impression; only the subtype tells a click apart from an impression.
     */
    data class Click(
        override val adUnit: DaroAdUnit,
        override val eventId: String,
        val adResponseInfo: DaroAdInfo,
        override val createdAt: Long = System.currentTimeMillis(),
    ) : AdEventLog() {
        companion object {
            fun create(adUnit: DaroAdUnit, adResponseInfo: DaroAdInfo): Click {
                return Click(
                    adUnit = adUnit,
                    eventId = UUID.randomUUID().toString(),
                    adResponseInfo = adResponseInfo,
                    createdAt = System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * Private constructor and no data modifier: create is the only way to build one, and equals
     * falls back to reference identity.
     */
    class Response private constructor(
        override val adUnit: DaroAdUnit,
        override val eventId: String,
        val adResponseInfo: DaroAdInfo,
        override val createdAt: Long,
    ) : AdEventLog() {
        companion object {
            fun create(adUnit: DaroAdUnit, adResponseInfo: DaroAdInfo): Response {
                return Response(
                    adUnit = adUnit,
                    eventId = UUID.randomUUID().toString(),
                    adResponseInfo = adResponseInfo,
                    createdAt = System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * Carries the load error instead of response info; like Impression, its constructor and
     * defaulted createdAt are public.
     */
    data class ResponseError(
        override val adUnit: DaroAdUnit,
        override val eventId: String,
        val adError: DaroAdLoadError,
        override val createdAt: Long = System.currentTimeMillis(),
    ) : AdEventLog() {
        companion object {
            fun create(adUnit: DaroAdUnit, adError: DaroAdLoadError): ResponseError {
                return ResponseError(
                    adUnit = adUnit,
                    eventId = UUID.randomUUID().toString(),
                    adError = adError,
                    createdAt = System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * Holds only the ad unit, ID and timestamp, with no response or error payload; like Response,
     * it can be built only through create.
     */
    class Request private constructor(
        override val adUnit: DaroAdUnit,
        override val eventId: String,
        override val createdAt: Long,
    ) : AdEventLog() {
        companion object {
            fun create(adUnit: DaroAdUnit): Request {
                return Request(
                    adUnit = adUnit,
                    eventId = UUID.randomUUID().toString(),
                    createdAt = System.currentTimeMillis()
                )
            }
        }
    }
}
