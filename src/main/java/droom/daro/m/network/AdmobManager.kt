/*
 * Starts the Google Mobile Ads SDK and suspends the caller until the init callback resumes the
 * coroutine. AdmobInitCallback decides the returned Boolean, and isInitialized reports whether the
 * SDK has recorded a state for itself.
 */
package droom.daro.m.network

import android.content.Context
import com.google.android.gms.ads.MobileAds
import droom.daro.ads.sdk.AdmobInitCallback
import kotlinx.coroutines.suspendCancellableCoroutine

internal object AdmobManager : SdkManager, ApplovinMediationHelper {

    // The SDK counts as initialized once it reports a state for its own adapter
    internal fun isInitialized(): Boolean =
        MobileAds.getInitializationStatus()
            ?.adapterStatusMap
            ?.get(MobileAds::class.java.name)
            ?.initializationState != null

    override suspend fun init(context: Context, isTestMode: Boolean): Boolean {
        return suspendCancellableCoroutine { continuation ->
            MobileAds.initialize(context, AdmobInitCallback(continuation))
        }
    }
}
