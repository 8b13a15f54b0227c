/*
 * Keeps one process-wide event log database, built lazily on the first getInstance call. The
 * double-checked locking on the companion keeps concurrent callers from building two instances.
 */
package droom.daro.core.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [AdEventLogEntity::class], version = 1)
abstract class AdEventLogDatabase : RoomDatabase() {
    abstract fun adEventLogDao(): AdEventLogDao

    companion object {
        @Volatile
        private var INSTANCE: AdEventLogDatabase? = null

        fun getInstance(context: Context): AdEventLogDatabase {
            return INSTANCE ?: synchronized(this) {
                // Built from the application context. Because of the destructive fallback, a
                // version change without a migration drops the table, including unsent events.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AdEventLogDatabase::class.java,
                    "ad_event_log_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
