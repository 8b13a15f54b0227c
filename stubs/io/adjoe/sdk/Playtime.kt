// Stand-in for the Adjoe Playtime SDK: init keeps the token and options, user events are written to the
// Android log under the tag "Playtime", and the catalog is a plain screen (PlaytimeCatalogActivity) that
// shows the placement and user. Events and the catalog need init first. No Adjoe server is reached.
package io.adjoe.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import java.util.Date

/**
 * Init here takes any sdkHash, ignores the context and never fails. The Adjoe SDK instead checks
 * the hash and reports the outcome to an initialisation listener. So in this stub, events and the
 * catalog intent need only a prior init call.
 */
open class PlaytimeException(message: String?) : Exception(message)

class PlaytimeNotInitializedException(message: String?) : PlaytimeException(message)

enum class PlaytimeGender { MALE, FEMALE, UNKNOWN }

class PlaytimeUserProfile(val gender: PlaytimeGender, val birthday: Date?)

class PlaytimeOptions {
    var userId: String? = null
        private set
    var userProfile: PlaytimeUserProfile? = null
        private set

    fun setUserId(userId: String) = apply { this.userId = userId }
    fun setUserProfile(userProfile: PlaytimeUserProfile) = apply { this.userProfile = userProfile }
}

class PlaytimeParams private constructor(val placement: String?) {
    class Builder {
        private var placement: String? = null
        fun setPlacement(placement: String) = apply { this.placement = placement }
        fun build() = PlaytimeParams(placement)
    }
}

object Playtime {
    private var options: PlaytimeOptions? = null

    @JvmStatic
    fun init(context: Context, sdkHash: String, options: PlaytimeOptions) {
        this.options = options
        val profile = options.userProfile
        Log.d("Playtime", "init $sdkHash user=${options.userId} gender=${profile?.gender} birthday=${profile?.birthday}")
    }

    @JvmStatic
    fun sendUserEvent(context: Context, type: Int, subId: String?, params: PlaytimeParams) {
        val options = options ?: throw PlaytimeNotInitializedException("Playtime is not initialized")
        Log.d("Playtime", "user event $type subId=$subId placement=${params.placement} user=${options.userId}")
    }

    @JvmStatic
    fun getCatalogIntent(context: Context, params: PlaytimeParams): Intent {
        val options = options ?: throw PlaytimeNotInitializedException("Playtime is not initialized")
        return Intent(context, PlaytimeCatalogActivity::class.java)
            .putExtra(PlaytimeCatalogActivity.EXTRA_PLACEMENT, params.placement)
            .putExtra(PlaytimeCatalogActivity.EXTRA_USER_ID, options.userId)
    }
}

class PlaytimeCatalogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "Playtime catalog\nplacement ${intent.getStringExtra(EXTRA_PLACEMENT)}\nuser ${intent.getStringExtra(EXTRA_USER_ID)}"
        })
    }

    companion object {
        const val EXTRA_PLACEMENT = "placement"
        const val EXTRA_USER_ID = "user_id"
    }
}
