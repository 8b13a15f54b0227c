/*
 * Turns AdMob's initialization-complete callback into a coroutine result by resuming the waiting
 * continuation with whether AdmobManager reports itself initialized.
 */
package droom.daro.ads.sdk

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import droom.daro.m.network.AdmobManager
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class AdmobInitCallback(private val continuation: CancellableContinuation<Boolean>) :
    OnInitializationCompleteListener {

    override fun onInitializationComplete(status: InitializationStatus) {
        // The isActive check avoids resuming a continuation that was already cancelled or resumed.
        if (continuation.isActive) continuation.resume(AdmobManager.isInitialized())
    }
}
