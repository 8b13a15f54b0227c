/*
 * Signs the user in with LINE on behalf of JavaScript. initialize must run first: it stores the
 * channel id and builds an API client, and login refuses to start until that has happened. login
 * then launches the LINE login screen for profile, OpenID and email scopes and keeps its promise
 * in loginPromise. handleActivityResult, which MainActivity calls for activity results and for
 * lineauth deep links, reads the outcome from the returned intent and settles that promise with
 * the raw ID token or an error.
 */
package com.fenvofen.caveduckaos

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

@ReactModule(name = "LineLoginModule")
class LineLoginModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private var lineApiClient: LineApiClient? = null
    private var loginPromise: Promise? = null
    private var currentChannelId: String? = null
    /**
     * Becomes true only after a client was built without throwing; login checks it together with
     * currentChannelId.
     */
    private var isInitialized = false

    override fun getName(): String {
        return "LineLoginModule"
    }

    @ReactMethod
    fun initialize(channelId: String, promise: Promise) {
        try {
            // If already initialized with the same channel ID, just resolve
            if (isInitialized && currentChannelId == channelId) {
                Log.d(TAG, "LINE SDK already initialized with channelId: $channelId")
                promise.resolve(true)
                return
            }

            // Initialize with new channel ID
            currentChannelId = channelId
            lineApiClient = LineApiClientBuilder(reactApplicationContext, channelId).build()
            isInitialized = true

            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize LINE SDK", e)
            promise.reject("INIT_ERROR", "Failed to initialize LINE SDK", e)
        }
    }

    @ReactMethod
    fun login(promise: Promise) {
        // The activity is needed both to build the login intent and to start it, so without one
        // the call rejects before loginPromise is touched.
        val activity = currentActivity
        if (activity == null) {
            promise.reject("ACTIVITY_ERROR", "Activity is null")
            return
        }

        // This check also runs before the pending promise is replaced, so a refused call leaves an
        // earlier login waiting.
        if (!isInitialized || currentChannelId == null) {
            promise.reject("NOT_INITIALIZED", "LINE SDK not initialized. Call initialize() first.")
            return
        }

        // Stored before the login screen starts so handleActivityResult can settle it; every
        // outcome clears it. A login still pending is settled as cancelled, as this one
        // replaces it.
        loginPromise?.reject("CANCEL", "Login canceled by a new login")
        loginPromise = promise

        try {
            val loginIntent = LineLoginApi.getLoginIntent(
                activity,
                currentChannelId!!,
                LineAuthenticationParams.Builder()
                    .scopes(listOf(Scope.PROFILE, Scope.OPENID_CONNECT, Scope.OC_EMAIL))
                    .build()
            )

            startActivityForResultWithBrandSafety(activity, loginIntent, REQUEST_CODE)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start LINE login", e)
            promise.reject("LOGIN_ERROR", "Failed to start LINE login", e)
            // Cleared so that a later result for this request code finds nothing to settle.
            loginPromise = null
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE) {
            // resultCode is never read: the outcome comes from the response code inside data,
            // which is why the deep-link path can pass RESULT_OK regardless.
            val result = LineLoginApi.getLoginResultFromIntent(data)

            when (result.responseCode) {
                LineApiResponseCode.SUCCESS -> {
                    val idTokenString = result.lineIdToken?.rawString
                    // A result without an ID token resolves with null instead of rejecting; if no
                    // login is pending, the safe call drops the outcome.
                    loginPromise?.resolve(idTokenString)
                    loginPromise = null
                }
                LineApiResponseCode.CANCEL -> {
                    loginPromise?.reject("CANCEL", "Login canceled by user")
                    loginPromise = null
                }
                else -> {
                    // With no error data this gives "Login failed: Unknown error".
                    val errorMessage = "Login failed: ${result.errorData?.message ?: "Unknown error"}"
                    Log.e(TAG, errorMessage)
                    loginPromise?.reject("LOGIN_FAILED", errorMessage)
                    loginPromise = null
                }
            }
        }
    }

    companion object {
        /**
         * MainActivity passes it too when it hands on a lineauth deep link as a login result.
         */
        internal const val REQUEST_CODE = 2002
        private const val TAG = "LineLoginModule"

        // Reports the intent to SafeDK's ad-click detection, then starts the activity
        @JvmStatic
        fun startActivityForResultWithBrandSafety(activity: Activity, intent: Intent?, requestCode: Int) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            // A null intent returns without starting anything, so no result will ever arrive for
            // it.
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "com.facebook.react")
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
