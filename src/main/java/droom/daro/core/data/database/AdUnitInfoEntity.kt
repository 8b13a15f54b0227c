/*
 * Maps each ad unit id to its mediation unit id and optional refresh interval.
 */
package droom.daro.core.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "DaroAdUnitInfo")
data class AdUnitInfoEntity(
    @PrimaryKey
    val daroAdUnitId: String,
    val mediationAdUnitId: String,
    val refreshInterval: Int?
)
