/*
 * Room access to the queued ad event log. Rows are inserted, read back oldest first by generated
 * id in capped batches, and deleted by id once sent.
 */
package droom.daro.core.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AdEventLogDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: AdEventLogEntity)

    /** 오래된 순으로 전송할 수 있도록 먼저 쌓인 것부터 조회 */
    @Query("SELECT * FROM ad_event_log ORDER BY id ASC LIMIT :limit")
    suspend fun getOldest(limit: Int): List<AdEventLogEntity>

    @Query("DELETE FROM ad_event_log WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * Newest first, the reverse of getOldest.
     */
    @Query("SELECT * FROM ad_event_log ORDER BY id DESC")
    suspend fun getAll(): List<AdEventLogEntity>
}
