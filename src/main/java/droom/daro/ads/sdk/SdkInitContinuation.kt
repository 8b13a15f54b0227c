package droom.daro.ads.sdk

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * AppLovin's init listener: resumes ApplovinManager.init once AppLovin reports it is initialized.
 */
internal class SdkInitContinuation(private val continuation: CancellableContinuation<Boolean>) :
    AppLovinSdk.SdkInitializationListener {

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        // Guard: a cancelled or already resumed continuation would throw on resume.
        if (continuation.isActive) continuation.resume(true)
    }
}
