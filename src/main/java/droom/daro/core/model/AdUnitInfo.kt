/*
 * Holds a mediation ad unit id with an optional refresh interval.
 */
package droom.daro.core.model

data class AdUnitInfo(
    val mediationAdUnitId: String,
    val refreshInterval: Int?
)
