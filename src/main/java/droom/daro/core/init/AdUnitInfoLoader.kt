/*
 * Restores init state from storage by copying each stored ad unit row into adUnitInfoMap, keyed by
 * daroAdUnitId, together with the adapter name and fee rate from preferences.
 */
package droom.daro.core.init

import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.model.AdUnitInfo

/**
 * 기존 초기화 정보를 DB/프리퍼런스 에서 메모리 상태로 로드한다.
 */
internal class AdUnitInfoLoader {

    private val database get() = DaroInitializeInfoManager.database
    private val preference get() = DaroInitializeInfoManager.preference

    suspend fun load() {
        val infos = database.adUnitInfoEntityDao().getAll()
        // Initialization counts as done only when the database holds at least one ad unit. An
        // empty table sets initialized to false and leaves the map, adapter name and fee rate
        // unchanged.
        if (infos.isNotEmpty()) {
            // 로드 및 초기화 진행
            infos.forEach { info ->
                DaroInitializeInfoManager.adUnitInfoMap[info.daroAdUnitId] = AdUnitInfo(
                    mediationAdUnitId = info.mediationAdUnitId,
                    refreshInterval = info.refreshInterval,
                )
            }
            DaroInitializeInfoManager.selectedAdapterName = preference.selectedAdapter
            DaroInitializeInfoManager.feeRate = preference.feeRate
            DaroInitializeInfoManager.initialized = true
        } else {
            // DB가 비어 있으므로 초기화 아직 진행되지 않음
            DaroInitializeInfoManager.initialized = false
        }
    }
}
