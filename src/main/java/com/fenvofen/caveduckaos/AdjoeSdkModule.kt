/*
 * Bridges the adjoe Playtime SDK into React Native. JavaScript first calls initializeAnonymous or
 * initWithUser, which run Playtime.init with the fixed SDK token and set the per-instance
 * isInitialized flag. sendUserEvent and showCatalog check that flag and, if it is false, only log
 * a warning and return. Otherwise they build PlaytimeParams with an optional placement, then
 * either report an event or launch the catalog activity. Catalog launches go through
 * startActivityWithBrandSafety, which reports the intent before starting it.
 */
package com.fenvofen.caveduckaos

import android.content.Context
import android.content.Intent
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger
import io.adjoe.sdk.Playtime
import io.adjoe.sdk.PlaytimeException
import io.adjoe.sdk.PlaytimeGender
import io.adjoe.sdk.PlaytimeNotInitializedException
import io.adjoe.sdk.PlaytimeOptions
import io.adjoe.sdk.PlaytimeParams
import io.adjoe.sdk.PlaytimeUserProfile
import java.util.Calendar

class AdjoeSdkModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * The flag is kept per module instance and is not synchronized; only initializeAnonymous and
     * initWithUser set it, and nothing here resets it.
     */
    private var isInitialized = false

    override fun getName(): String {
        return "AdjoeSdkModule"
    }

    companion object {
        private const val TAG: String = "AdjoeSdkModule"
        private const val SDK_TOKEN = "YOUR_ADJOE_SDK_HASH"

        /**
         * This static entry point needs no module instance. It catches and drops a
         * PlaytimeNotInitializedException, and it never sets isInitialized, so the bridge methods
         * still need an instance init call.
         */
        fun initAnonymous(context: Context) {
            try {
                Playtime.init(context, SDK_TOKEN, PlaytimeOptions())
            } catch (e: PlaytimeNotInitializedException) {
            }
        }

        /** Reports the intent to brand safety tracking, then starts it. */
        @JvmStatic
        fun startActivityWithBrandSafety(context: ReactApplicationContext, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/facebook/react/bridge/ReactApplicationContext;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns after the log line and before detectAdClick, so nothing is
            // reported or started.
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "com.facebook.react")
            context.startActivity(intent)
        }
    }


    @ReactMethod
    fun initializeAnonymous(promise: Promise) {
        try {
            // Repeated calls after a success skip Playtime.init and resolve true again; a failure
            // leaves the flag false, so the next call retries.
            if (!isInitialized) {
                // Initialize Adjoe with anonymous user
                val options = PlaytimeOptions()
                Playtime.init(reactContext, SDK_TOKEN, options)
                isInitialized = true
            }
            promise.resolve(true)
        } catch (e: PlaytimeNotInitializedException) {
            promise.reject("ADJOE_INIT_FAILED", e.message)
        }
    }

    @ReactMethod
    fun initWithUser(userId: String, gender: String?, birthYear: Int?, promise: Promise) {
        // Unlike initializeAnonymous, this runs Playtime.init even when already initialized.
        // uppercase() is locale-independent, so "girl" becomes "GIRL" and maps to FEMALE, while
        // null or any unlisted word gives UNKNOWN.
        try {
            // Convert gender string to PlaytimeGender
            val adjoeGender: PlaytimeGender = when (gender?.uppercase()) {
                "MALE", "BOY", "MAN" -> PlaytimeGender.MALE
                "FEMALE", "GIRL", "WOMAN" -> PlaytimeGender.FEMALE
                else -> PlaytimeGender.UNKNOWN
            }

            // Create birthday from year only
            val cal = Calendar.getInstance()
            // Only the year is known, so the birthday is 1 January of it. A null birthYear gives
            // no birthday.
            birthYear?.let {
                // clear() drops the current time of day that getInstance filled in. A birthYear of
                // 1990 therefore yields midnight on 1 January 1990 in the default time zone, not
                // that date plus the current clock time.
                cal.clear()
                cal.set(it, Calendar.JANUARY, 1)
            }

            // The same birthYear?.let gates the Date, so a null year passes null rather than the
            // calendar's current time.
            val userProfile = PlaytimeUserProfile(adjoeGender, birthYear?.let { cal.time })

            val options: PlaytimeOptions = PlaytimeOptions()
                .setUserId(userId)
                .setUserProfile(userProfile)

            Playtime.init(reactContext, SDK_TOKEN, options)
            isInitialized = true
            promise.resolve(true)
        } catch (e: PlaytimeNotInitializedException) {
            promise.reject("ADJOE_USER_INIT_FAILED", e.message)
        }
    }

    @ReactMethod
    fun sendUserEvent(placement: String?) {
        if (!isInitialized) {
            android.util.Log.w(TAG, "Adjoe SDK not initialized. Call initializeAnonymous or initWithUser first.")
            return
        }

        val builder = PlaytimeParams.Builder()

        // Placement is set only when given; a null placement builds params with the builder's
        // defaults.
        val params = (if (placement != null) builder.setPlacement(placement) else builder).build()

        try {
            // A PlaytimeNotInitializedException here is only logged, and the JavaScript caller
            // gets no result because the method takes no promise.
            Playtime.sendUserEvent(reactContext, 14, null, params)
        } catch (e: PlaytimeNotInitializedException) {
            android.util.Log.e(TAG, "Playtime SDK not initialized: ${e.message}")
        }
    }

    @ReactMethod
    @Throws(PlaytimeException::class)
    fun showCatalog(placement: String?) {
        if (!isInitialized) {
            android.util.Log.w(TAG, "Adjoe SDK not initialized. Call initializeAnonymous or initWithUser first.")
            return
        }

        try {
            val builder = PlaytimeParams.Builder()

            val params = (if (placement != null) builder.setPlacement(placement) else builder).build()

            val catalogIntent = Playtime.getCatalogIntent(reactContext, params)
            // The start happens from the application-level ReactApplicationContext rather than an
            // Activity, and Android rejects such starts without FLAG_ACTIVITY_NEW_TASK.
            catalogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivityWithBrandSafety(reactContext, catalogIntent)
        } catch (e: PlaytimeNotInitializedException) {
            // Both catch branches only log, so no PlaytimeException from this block reaches the
            // caller despite the @Throws declaration.
            android.util.Log.e(TAG, "Playtime SDK not initialized: ${e.message}")
        } catch (e: PlaytimeException) {
            android.util.Log.e(TAG, "Playtime catalog not available: ${e.message}")
        }
    }
}
