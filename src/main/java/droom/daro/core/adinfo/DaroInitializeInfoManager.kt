package droom.daro.core.adinfo

import android.content.Context
import droom.daro.core.data.database.AdUnitInfoDatabase
import droom.daro.core.data.database.AdUnitInfoEntity
import droom.daro.core.data.network.model.InitResponseDto
import droom.daro.core.data.preference.DaroCorePreference
import droom.daro.core.init.SdkInitializer
import droom.daro.core.model.AdUnitInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DaroInitializeInfoManager {
    private lateinit var database: AdUnitInfoDatabase
    private lateinit var preference: DaroCorePreference

    var selectedAdapterName: String? = null
        private set

    private var initialized = false
    /**
     * Entries accumulate across init calls: putAll overwrites matching IDs but never removes stale
     * ones.
     */
    private val adUnitInfoMap = mutableMapOf<String, AdUnitInfo>()

    internal var feeRate = 0F

    val isInitialized: Boolean get() = initialized

    /**
     * Returns null for unknown IDs and before init has filled the map.
     */
    fun getAdUnitInfo(daroAdUnitId: String): AdUnitInfo? {
        return adUnitInfoMap[daroAdUnitId]
    }

    suspend fun init(context: Context) {
        // These lateinit fields are assigned only here. updateDatabase throws
        // UninitializedPropertyAccessException if it runs first.
        database = AdUnitInfoDatabase.getInstance(context)
        preference = DaroCorePreference(context)

        withContext(Dispatchers.IO) {
            // initialized becomes true only if initialize returns; an exception propagates out of
            // init and leaves the flag unchanged.
            SdkInitializer().initialize(context).also {
                adUnitInfoMap.putAll(it)
                initialized = true
            }
        }
    }

    private suspend fun onInitFailure() {
        withContext(Dispatchers.IO) {
            initialized = false
        }
    }

    private suspend fun onInitSuccess(response: InitResponseDto) {
        withContext(Dispatchers.IO) {
            updateDatabase(response)
            initialized = true
        }
    }

    // Replaces the stored ad units with the ones from the server response
    private suspend fun updateDatabase(response: InitResponseDto) {
        // A null adUnits list counts as empty, so the table ends up cleared with nothing inserted.
        val entities = response.adUnits?.map {
            AdUnitInfoEntity(it.daroAdUnitId, it.mediationAdUnitId, it.refreshInterval)
        } ?: emptyList()

        database.clearAllTables()
        database.adUnitInfoEntityDao().insertAll(*entities.toTypedArray())
    }
}
