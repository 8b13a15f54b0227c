// Stand-in for the benefit SDK's user profile model.
package com.zenvitec.buzzad.benefit.core.models

class UserProfileInternal private constructor(val userId: String?, val gender: Gender?, val birthYear: Int?) {
    enum class Gender { MALE, FEMALE }

    class Builder {
        private var userId: String? = null
        private var gender: Gender? = null
        private var birthYear: Int? = null

        fun userId(userId: String?) = apply { this.userId = userId }
        fun gender(gender: Gender?) = apply { this.gender = gender }
        fun birthYear(birthYear: Int?) = apply { this.birthYear = birthYear }
        fun build() = UserProfileInternal(userId, gender, birthYear)
    }
}
