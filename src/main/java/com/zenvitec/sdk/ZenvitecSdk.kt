/*
 * Singleton entry point that initializes the benefit core and, unless disabled, BuzzBooster, then
 * keeps the signed-in user consistent between the two. initialize must run before login or logout;
 * until it stores the application, loginUser rejects every call with NOT_INITIALIZED. login and
 * logout both funnel into loginUser, which branches on a null user id (log out), an empty one
 * (rejected and logged out) or a real one (session update plus BuzzBooster user). loggedIn is a
 * cached flag updated from initialize and from the session callbacks, so it can lag behind a call
 * still in progress.
 */
package com.zenvitec.sdk

import android.app.Application
import com.zenvitec.booster.external.BuzzBooster
import com.zenvitec.booster.external.BuzzBoosterConfig
import com.zenvitec.booster.external.BuzzBoosterUser
import com.zenvitec.buzzad.benefit.BuzzAdBenefitBase
import com.zenvitec.buzzad.benefit.BuzzBenefitInternal
import com.zenvitec.buzzad.benefit.core.auth.SessionReadyListenerInternal
import com.zenvitec.buzzad.benefit.core.models.UserProfileInternal
import com.zenvitec.buzzbenefit.BuzzBenefitConfig
import com.zenvitec.lib.BuzzLog
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ZenvitecSdk {
    private const val TAG = "ZenvitecSdk"

    val versionName: String
        get() = "6.4.0"

    /**
     * Enabled by default.
     */
    private var buzzBoosterEnabled = true

    /**
     * Enabled by default.
     */
    private var buzzInsightEnabled = true

    /**
     * Assigned only at the end of initialize; its being non-null is the sole test behind
     * isInitialized.
     */
    private var application: Application? = null

    private var loggedIn = false

    val isLoggedIn: Boolean
        get() = loggedIn

    /**
     * Re-evaluated on each access; it returns null while disabled, so the safe call in
     * initBuzzBooster skips listener registration.
     */
    private val buzzBooster: BuzzBooster?
        get() {
            return if (buzzBoosterEnabled) {
                BuzzBooster.getInstance()
            } else {
                null
            }
        }

    /**
     * Order matters here. The core is initialized first so its stored profile can seed loggedIn
     * and the BuzzBooster user. The application is stored last, so isInitialized stays false until
     * every step above has returned.
     */
    @JvmStatic
    fun initialize(application: Application, buzzBenefitConfig: BuzzBenefitConfig, onCompleted: () -> Unit = {}) {
        BuzzBenefitInternal.init(application, buzzBenefitConfig) { onCompleted() }
        // Only ever sets loggedIn to true; a missing profile, a null id or an empty id leaves the
        // flag as it was.
        if (BuzzBenefitInternal.getUserProfile()?.userId?.isNotEmpty() == true) {
            loggedIn = true
        }

        if (buzzBoosterEnabled) {
            initBuzzBooster(buzzBenefitConfig.appId, application)
        } else {
            disableBuzzBooster()
        }

        this.application = application
    }

    @JvmStatic
    val isInitialized: Boolean
        get() = application != null

    @JvmStatic
    fun login(zenvitecSdkUser: ZenvitecSdkUser, listener: ZenvitecSdkLoginListener? = null) {
        loginUser(
            userId = zenvitecSdkUser.userId,
            gender = zenvitecSdkUser.gender,
            birthYear = zenvitecSdkUser.birthYear,
            setOptInMarketing = zenvitecSdkUser.setOptInMarketing,
            properties = zenvitecSdkUser.properties,
            listener = listener
        )
    }

    /**
     * A null user id is what selects the logout branch in loginUser; no listener is passed, so no
     * result is reported.
     */
    @JvmStatic
    fun logout() {
        loginUser(
            userId = null,
            gender = ZenvitecSdkUser.Gender.UNKNOWN,
            birthYear = null,
            setOptInMarketing = null,
            properties = null,
            listener = null
        )
    }

    /**
     * Disable BuzzBooster SDK.
     * When called before [initialize], BuzzBooster will not be initialized.
     */
    @JvmStatic
    fun disableBuzzBooster() {
        // The flag is recorded before touching the core, and any exception from the core call is
        // ignored. Calling this before initialize therefore still stops initialize from setting up
        // BuzzBooster.
        buzzBoosterEnabled = false
        try {
            BuzzAdBenefitBase.getInstance().setBuzzBoosterEnabled(false)
        } catch (_: Exception) {
        }
    }

    /**
     * Disable BuzzInsight.
     */
    @JvmStatic
    fun disableBuzzInsight() {
        buzzInsightEnabled = false
        BuzzAdBenefitBase.isBuzzInsightEnabled = false
        BuzzBooster.setBuzzInsightEnabled(false)
    }

    /**
     * Register a handler to handle exceptions thrown by RxJava. If not registered, all the exceptions will be thrown
     */
    @JvmStatic
    fun delegateRxErrorHandler() {
        // The empty handler swallows errors RxJava cannot deliver to a subscriber, which would
        // otherwise go to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler {
            // Errors are handled here instead of being rethrown
        }
    }

    private fun initBuzzBooster(appId: String, context: Application) {
        val config = BuzzBoosterConfig(appId, null)
        BuzzBooster.init(context, config)

        buzzBooster?.addUserEventListener(InitBuzzBoosterUserEventListener())

        // Restore the user already logged in to BuzzBenefit
        BuzzBenefitInternal.getUserProfile()?.let { userProfile ->
            userProfile.userId?.takeIf { it.isNotEmpty() }?.let { userId ->
                BuzzBooster.setUser(
                    BuzzBoosterUser(
                        userId = userId
                    )
                )
            }
        }
    }

    private fun loginUser(
        userId: String?,
        gender: ZenvitecSdkUser.Gender,
        birthYear: Int?,
        setOptInMarketing: Boolean?,
        properties: List<Pair<String, Any>>?,
        listener: ZenvitecSdkLoginListener?
    ) {
        // On this path the listener is called synchronously on the caller's thread, unlike the
        // success and failure callbacks below, which are posted to the main thread.
        if (!isInitialized) {
            BuzzLog.e(TAG, "ZenvitecSdk is not initialized. Please call init() first.")
            loggedIn = false
            listener?.onFailure(ZenvitecSdkLoginListener.ErrorType.NOT_INITIALIZED)
            return
        }

        val internalGender = when (gender) {
            ZenvitecSdkUser.Gender.MALE -> UserProfileInternal.Gender.MALE
            ZenvitecSdkUser.Gender.FEMALE -> UserProfileInternal.Gender.FEMALE
            // UNKNOWN becomes null, so no gender is set on the profile.
            ZenvitecSdkUser.Gender.UNKNOWN -> null
        }

        val userProfile = UserProfileInternal.Builder()
            .userId(userId)
            .gender(internalGender)
            .birthYear(birthYear)
            .build()

        // Logout: the session is updated with an id-less profile and loggedOut is the expected
        // callback. The listener is never invoked on this branch.
        if (userId == null) {
            BuzzLog.d(TAG, "setUserProfile userId is null. logging out.")
            BuzzBenefitInternal.updateUserProfileAndSession(userProfile, object : SessionReadyListenerInternal {
                override fun loggedOut() {
                    BuzzLog.d(TAG, "setUserProfile userId is null. loggedOut")
                    loggedIn = false
                }

                override fun onFailure(throwable: Throwable) {
                    BuzzLog.e(TAG, "setUserProfile userId is null. onFailure is not expected. throwable: $throwable")
                    loggedIn = false
                }

                override fun onSuccess(authToken: String) {
                    BuzzLog.e(TAG, "setUserProfile userId is null. onSuccess is not expected. authToken: $authToken")
                    loggedIn = true
                }
            })

            if (buzzBoosterEnabled) {
                BuzzBooster.setUser(null)
            }
            return
        }

        // An empty id is still sent to the core, with onFailure as the expected outcome. Meanwhile
        // the caller is told INVALID_USER_ID right away, without waiting for the session result.
        if (userId.isEmpty()) {
            BuzzLog.e(TAG, "setUserProfile userId is empty. logging out.")
            BuzzBenefitInternal.updateUserProfileAndSession(userProfile, object : SessionReadyListenerInternal {
                override fun loggedOut() {
                    BuzzLog.e(TAG, "setUserProfile userId is empty. loggedOut is not expected.")
                    loggedIn = false
                }

                override fun onFailure(throwable: Throwable) {
                    BuzzLog.d(TAG, "setUserProfile userId is empty. onFailure: $throwable")
                    loggedIn = false
                }

                override fun onSuccess(authToken: String) {
                    BuzzLog.e(TAG, "setUserProfile userId is empty. onSuccess is not expected. authToken: $authToken")
                    loggedIn = true
                }
            })

            if (buzzBoosterEnabled) {
                BuzzBooster.setUser(null)
            }

            listener?.onFailure(ZenvitecSdkLoginListener.ErrorType.INVALID_USER_ID)
            return
        }

        BuzzBenefitInternal.updateUserProfileAndSession(userProfile, object : SessionReadyListenerInternal {
            override fun loggedOut() {
                BuzzLog.e(TAG, "updateUserProfileAndSession loggedOut is not expected.")
                loggedIn = false
            }

            // loggedIn is left unchanged here, so a failed login keeps whatever state preceded it.
            override fun onFailure(throwable: Throwable) {
                BuzzLog.e(TAG, "updateUserProfileAndSession onFailure: $throwable")
                CoroutineScope(Dispatchers.Main).launch {
                    listener?.onFailure(ZenvitecSdkLoginListener.ErrorType.UNKNOWN)
                }
            }

            override fun onSuccess(authToken: String) {
                BuzzLog.d(TAG, "updateUserProfileAndSession onSuccess: $authToken")
                if (buzzBoosterEnabled) {
                    BuzzBooster.setAuthorizationToken(authToken)
                }
                // Dispatchers.Main posts this block, so loggedIn has already been set to true
                // below by the time listener.onSuccess runs.
                CoroutineScope(Dispatchers.Main).launch {
                    listener?.onSuccess()
                }
                loggedIn = true
            }
        })

        // BuzzBooster gets the user right after the session update starts, without waiting for its
        // result.
        if (buzzBoosterEnabled) {
            BuzzBooster.setUser(
                BuzzBoosterUser.Builder()
                    .setUserId(userId)
                    .also { builder ->
                        setOptInMarketing?.let {
                            builder.setOptInMarketing(setOptInMarketing)
                        }
                        properties?.forEach { property ->
                            builder.addProperty(property.first, property.second)
                        }
                    }
                    .build()
            )
        }
    }
}
