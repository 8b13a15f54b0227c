/*
 * Exposes the Zenvitec benefit SDK to React Native as "ZenvitecModule". initializeZenvitec must
 * succeed first; it runs under a lock and records success in a flag shared by every module
 * instance. openBenefitHub, login, isLoggedIn and logout read that flag and stop early when it is
 * false, by rejecting, resolving false or just logging. login maps the caller's id, gender and
 * birth year into a ZenvitecSdkUser and settles its promise from the SDK's asynchronous listener.
 */
package com.fenvofen.caveduckaos

import android.app.Application
import android.util.Log
import com.zenvitec.buzzbenefit.BuzzBenefitConfig
import com.zenvitec.buzzbenefit.benefithub.BuzzBenefitHub
import com.zenvitec.sdk.ZenvitecSdk
import com.zenvitec.sdk.ZenvitecSdkLoginListener
import com.zenvitec.sdk.ZenvitecSdkUser
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ZenvitecBenefitHubModule(private val reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {

    companion object {
        @Volatile private var isGloballyInitialized = false
        private val initLock = Object()
    }

    override fun getName(): String {
        return "ZenvitecModule"
    }

    @ReactMethod
    fun initializeZenvitec(promise: Promise) {
        // Serializes concurrent calls so ZenvitecSdk.initialize runs at most once after a success.
        synchronized(initLock) {
            try {
                // Check if already initialized
                if (isGloballyInitialized) {
                    Log.d("ZenvitecModule", "ZenvitecSdk already initialized, skipping")
                    promise.resolve(true)
                    return
                }

                val buzzBenefitConfig = BuzzBenefitConfig.Builder("YOUR_ZENVITEC_APP_ID").build()

                // The cast expects the application context to be an Application; the flag is set
                // only after initialize returns without throwing.
                ZenvitecSdk.initialize(reactContext.applicationContext as Application, buzzBenefitConfig)
                isGloballyInitialized = true

                Log.d("ZenvitecModule", "ZenvitecSdk initialization completed successfully")
                promise.resolve(true)
            } catch (e: Exception) {
                // Check if error is due to already initialized
                if (e.message?.contains("BuzzBooster.init() must be called only once") == true) {
                    // An exception whose message contains that text is taken to mean the SDK was
                    // already set up, so the flag is set and the promise resolves true. Any other
                    // failure rejects and leaves the flag false for a retry.
                    Log.w("ZenvitecModule", "ZenvitecSdk already initialized (BuzzBooster conflict), marking as initialized")
                    isGloballyInitialized = true
                    promise.resolve(true)
                } else {
                    Log.e("ZenvitecModule", "ZenvitecSdk initialization failed: ${e.message}")
                    promise.reject("ZENVITEC_INIT_FAILED", e.message)
                }
            }
        }
    }

    @ReactMethod
    fun openBenefitHub() {
        if (!isGloballyInitialized) {
            Log.w("ZenvitecModule", "Zenvitec SDK not initialized. Call initializeZenvitec first.")
            return
        }

        // With no current activity, the call does nothing and reports nothing.
        currentActivity?.let { BuzzBenefitHub.show(it) }
    }

    @ReactMethod
    fun login(userId: String?, gender: String?, birthYear: Int?, promise: Promise) {
        if (!isGloballyInitialized) {
            promise.reject("ZENVITEC_NOT_INITIALIZED", "Zenvitec SDK not initialized. Call initializeZenvitec first.")
            return
        }

        // Only an exact MALE or FEMALE after uppercasing maps; "man", for example, gives UNKNOWN
        // here.
        val zenvitecGender: ZenvitecSdkUser.Gender = when (gender?.uppercase()) {
            "MALE" -> ZenvitecSdkUser.Gender.MALE
            "FEMALE" -> ZenvitecSdkUser.Gender.FEMALE
            else -> ZenvitecSdkUser.Gender.UNKNOWN
        }

        // A null userId is sent as "test"; birthYear is passed through as given, null included.
        val user = ZenvitecSdkUser(
                userId ?: "test",
                zenvitecGender,
                birthYear
        )

        // The promise settles later, on whichever listener callback the SDK invokes; a failure
        // rejects with the error type's enum name.
        ZenvitecSdk.login(user, object : ZenvitecSdkLoginListener {
            override fun onSuccess() {
                promise.resolve(true)
            }

            override fun onFailure(errorType: ZenvitecSdkLoginListener.ErrorType) {
                promise.reject("LOGIN_FAILED", errorType.name)
            }
        })
    }

    @ReactMethod
    fun isLoggedIn(promise: Promise) {
        if (!isGloballyInitialized) {
            promise.resolve(false)
            return
        }
        // The value is read straight from the SDK, so it reflects any login or logout done through
        // it.
        promise.resolve(ZenvitecSdk.isLoggedIn)
    }

    @ReactMethod
    fun logout() {
        if (!isGloballyInitialized) {
            Log.w("ZenvitecModule", "Zenvitec SDK not initialized.")
            return
        }
        ZenvitecSdk.logout()
    }
}
