// Stand-in for the benefit SDK's sign-in core: keeps the user profile in preferences and makes a session for
// it. A null user id logs out, an empty one fails, any other id gets a session token made for that user and
// the session-ready broadcast goes out. The answer arrives later on the main thread, as from a server.
package com.zenvitec.buzzad.benefit.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zenvitec.buzzad.benefit.core.auth.SessionReadyListenerInternal
import com.zenvitec.buzzad.benefit.core.models.UserProfileInternal
import com.zenvitec.buzzad.benefit.util.SessionEventBroadcastManager
import java.util.UUID

class BuzzAdBenefitCore(private val context: Context) {
    private val preferences = context.getSharedPreferences("com.zenvitec.buzzad.benefit.core", Context.MODE_PRIVATE)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getUserProfile(): UserProfileInternal? {
        val userId = preferences.getString(KEY_USER_ID, null) ?: return null
        return UserProfileInternal.Builder()
            .userId(userId)
            .gender(preferences.getString(KEY_GENDER, null)?.let { UserProfileInternal.Gender.valueOf(it) })
            .birthYear(preferences.getInt(KEY_BIRTH_YEAR, 0).takeIf { it != 0 })
            .build()
    }

    fun updateUserProfileAndSession(userProfile: UserProfileInternal, listener: SessionReadyListenerInternal) {
        mainHandler.post {
            val userId = userProfile.userId
            when {
                userId == null -> {
                    preferences.edit().clear().apply()
                    listener.loggedOut()
                }
                userId.isEmpty() -> {
                    preferences.edit().clear().apply()
                    listener.onFailure(IllegalArgumentException("user id is empty"))
                }
                else -> {
                    preferences.edit().clear()
                        .putString(KEY_USER_ID, userId)
                        .putString(KEY_GENDER, userProfile.gender?.name)
                        .putInt(KEY_BIRTH_YEAR, userProfile.birthYear ?: 0)
                        .apply()
                    listener.onSuccess("$userId:${UUID.randomUUID()}")
                    SessionEventBroadcastManager.sendSessionReady(userProfile)
                }
            }
        }
    }

    private companion object {
        const val KEY_USER_ID = "userId"
        const val KEY_GENDER = "gender"
        const val KEY_BIRTH_YEAR = "birthYear"
    }
}
