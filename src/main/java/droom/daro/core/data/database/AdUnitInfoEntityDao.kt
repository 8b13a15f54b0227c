/*
 * Bulk-inserts ad unit rows, replacing any with the same ad unit id, and reads the whole table
 * unfiltered.
 */
package droom.daro.core.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AdUnitInfoEntityDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg entity: AdUnitInfoEntity)

    @Query("SELECT * FROM DaroAdUnitInfo")
    suspend fun getAll(): List<AdUnitInfoEntity>
}
