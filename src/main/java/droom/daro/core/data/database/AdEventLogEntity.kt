package droom.daro.core.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 서버 전송 대기 중인 광고 이벤트 로그 1건 (JSON 보관, 먼저 들어온 순서대로 전송) */
@Entity(tableName = "ad_event_log")
data class AdEventLogEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val eventJson: String
)
