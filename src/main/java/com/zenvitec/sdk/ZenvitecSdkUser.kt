package com.zenvitec.sdk

/**
 * The user handed to [ZenvitecSdk.login]. Optional fields left null keep BuzzBooster's defaults.
 */
data class ZenvitecSdkUser(
    val userId: String,
    val gender: Gender = Gender.UNKNOWN,
    val birthYear: Int? = null,
    val setOptInMarketing: Boolean? = null,
    val properties: List<Pair<String, Any>>? = null
) {
    enum class Gender {
        MALE, FEMALE, UNKNOWN
    }
}
