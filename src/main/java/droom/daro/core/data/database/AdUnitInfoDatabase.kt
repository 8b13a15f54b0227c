/*
 * Lazily builds one Room database holding ad unit mappings, guarded by double-checked locking on
 * the class object. It has no destructive fallback, so a version change needs a migration.
 */
package droom.daro.core.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [AdUnitInfoEntity::class], version = 1)
abstract class AdUnitInfoDatabase : RoomDatabase() {
    abstract fun adUnitInfoEntityDao(): AdUnitInfoEntityDao

    companion object {
        private const val DATABASE_NAME = "ad_unit_info_database"
        /**
         * Volatile, so a thread that skips the lock still sees the instance another thread fully
         * built.
         */
        @Volatile
        private var INSTANCE: AdUnitInfoDatabase? = null

        fun getInstance(context: Context): AdUnitInfoDatabase {
            if (INSTANCE == null) {
                synchronized(AdUnitInfoDatabase::class) {
                    // Checked again under the lock, so two threads cannot each build a database.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AdUnitInfoDatabase::class.java,
                        DATABASE_NAME
                    ).build()
                }
            }
            // Non-null here because the block above assigns it whenever it was null.
            return INSTANCE!!
        }
    }
}
