package droom.daro.core.init

import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.data.network.model.InitResponseDto
import droom.daro.core.model.AdUnitInfo

/**
 * 초기화 응답 DTO를 DB/프리퍼런스/인메모리 상태에 반영한다.
 */
internal class InitResponseApplier(
    private val dto: InitResponseDto,
) {

    private val preference get() = DaroInitializeInfoManager.preference

    /**
     * A null adUnits list leaves the map as it was, and entries are never removed here.
     */
    suspend fun apply() {
        // DB 저장 (여기서 초기화는 아직 아님)
        DaroInitializeInfoManager.updateDatabase(dto)

        // DB를 통해서도 바로 사용할 수 있도록 메모리에도 저장
        dto.adUnits?.forEach { adUnit ->
            DaroInitializeInfoManager.adUnitInfoMap[adUnit.daroAdUnitId] = AdUnitInfo(
                mediationAdUnitId = adUnit.mediationAdUnitId,
                refreshInterval = adUnit.refreshInterval,
            )
        }

        // 메모리 및 프리퍼런스에 어댑터 정보 저장
        val adapterName = dto.mediationPlatform
        DaroInitializeInfoManager.selectedAdapterName = adapterName
        // A failed preference write is ignored. The in-memory value set above still holds for this
        // run.
        runCatching {
            preference.setSelectedAdapter(adapterName)
        }

        // 메모리에 수수료율 저장
        val feeRate = dto.feeRate
        DaroInitializeInfoManager.feeRate = feeRate

        runCatching {
            // 프리퍼런스에 수수료율 저장
            preference.feeRate = feeRate
        }

        // Set only after all steps. If updateDatabase throws, initialized stays unchanged.
        DaroInitializeInfoManager.initialized = true
    }
}
