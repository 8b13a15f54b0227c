// Stand-in for the BuzzBooster CRM SDK: set up once per process, holds the user and the authorization
// token for that user, and tells its listeners when the user changes.
package com.zenvitec.booster.external

import android.content.Context

class BuzzBoosterConfig(val appId: String, appSecret: String?)

class BuzzBoosterUser(val userId: String, val optInMarketing: Boolean? = null, val properties: Map<String, Any> = emptyMap()) {
    class Builder {
        private var userId: String? = null
        private var optInMarketing: Boolean? = null
        private val properties = mutableMapOf<String, Any>()

        fun setUserId(userId: String) = apply { this.userId = userId }
        fun setOptInMarketing(optInMarketing: Boolean) = apply { this.optInMarketing = optInMarketing }
        fun addProperty(key: String, value: Any) = apply { properties[key] = value }
        fun build() = BuzzBoosterUser(requireNotNull(userId) { "userId is required" }, optInMarketing, properties.toMap())
    }
}

/** A change of the BuzzBooster user: name is "login" or "logout". */
class UserEvent(val name: String, val userId: String?)

fun interface UserEventListener {
    fun onUserEvent(userEvent: UserEvent)
}

class BuzzBooster private constructor(val config: BuzzBoosterConfig) {
    var user: BuzzBoosterUser? = null
        private set
    var authorizationToken: String? = null
        private set
    private val listeners = mutableListOf<UserEventListener>()

    fun addUserEventListener(listener: UserEventListener) {
        listeners += listener
    }

    companion object {
        private var instance: BuzzBooster? = null

        var isBuzzInsightEnabled = true
            private set

        @JvmStatic
        fun init(context: Context, config: BuzzBoosterConfig) {
            check(instance == null) { "BuzzBooster.init() must be called only once" }
            instance = BuzzBooster(config)
        }

        @JvmStatic
        fun getInstance(): BuzzBooster = checkNotNull(instance) { "BuzzBooster.init() has not been called" }

        /** A new user (or none) drops the token of the previous one. */
        @JvmStatic
        fun setUser(user: BuzzBoosterUser?) {
            val booster = getInstance()
            booster.user = user
            booster.authorizationToken = null
            val event = UserEvent(if (user == null) "logout" else "login", user?.userId)
            booster.listeners.forEach { it.onUserEvent(event) }
        }

        /** Kept only while a user is set: the token belongs to that user. */
        @JvmStatic
        fun setAuthorizationToken(token: String) {
            val booster = getInstance()
            booster.authorizationToken = if (booster.user != null) token else null
        }

        @JvmStatic
        fun setBuzzInsightEnabled(enabled: Boolean) {
            isBuzzInsightEnabled = enabled
        }
    }
}
