/*
 * Holds process-wide SDK state: database and preference handles, the selected adapter name, a fee
 * rate and ad unit info keyed by Daro ad unit id. init must run before anything else, because it
 * assigns the lateinit database and preference that updateDatabase and the loaders use. It then
 * runs SdkInitializer on the IO dispatcher, which reports back through onInitSuccess or
 * onInitFailure.
 */
package droom.daro.core.adinfo

import android.content.Context
import droom.daro.core.data.database.AdUnitInfoDatabase
import droom.daro.core.data.database.AdUnitInfoEntity
import droom.daro.core.data.network.model.InitResponseDto
import droom.daro.core.data.preference.DaroCorePreference
import droom.daro.core.init.AdUnitInfoLoader
import droom.daro.core.init.InitResponseApplier
import droom.daro.core.init.SdkInitializer
import droom.daro.core.model.AdUnitInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DaroInitializeInfoManager {
    internal lateinit var database: AdUnitInfoDatabase
    internal lateinit var preference: DaroCorePreference

    var selectedAdapterName: String? = null
        internal set

    internal var initialized = false
    /**
     * Read through getAdUnitInfo, which returns null for any id that is not a key here.
     */
    internal val adUnitInfoMap = mutableMapOf<String, AdUnitInfo>()

    internal var feeRate = 0F

    val isInitialized: Boolean get() = initialized

    fun getAdUnitInfo(daroAdUnitId: String): AdUnitInfo? {
        return adUnitInfoMap[daroAdUnitId]
    }

    suspend fun init(context: Context) {
        database = AdUnitInfoDatabase.getInstance(context)
        preference = DaroCorePreference(context)

        withContext(Dispatchers.IO) {
            // The server's answer is applied through onInitSuccess; on failure onInitFailure
            // loads the stored state.
            SdkInitializer().initialize()
        }
    }

    internal suspend fun onInitFailure() {
        withContext(Dispatchers.IO) {
            AdUnitInfoLoader().load()
        }
    }

    internal suspend fun onInitSuccess(response: InitResponseDto) {
        withContext(Dispatchers.IO) {
            InitResponseApplier(response).apply()
        }
    }

    // Replaces the stored ad units with the ones from the server response
    internal suspend fun updateDatabase(response: InitResponseDto) {
        // A null adUnits list becomes an empty list, so the tables are still cleared and nothing
        // is inserted.
        val entities = response.adUnits?.map {
            AdUnitInfoEntity(it.daroAdUnitId, it.mediationAdUnitId, it.refreshInterval)
        } ?: emptyList()

        // Clearing first means units absent from this response do not survive.
        database.clearAllTables()
        database.adUnitInfoEntityDao().insertAll(*entities.toTypedArray())
    }
}
