/*
 * Carries the message of a failure to show an ad.
 */
package droom.daro.core.model

data class DaroAdDisplayFailError(
    val message: String
)
