// Stand-in for Google Mobile Ads' MobileAds entry point: initialize marks its own adapter READY and calls back with
// that status; before it, there is no initialization status.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    private var status: InitializationStatus? = null

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        val ready = InitializationStatus(mapOf(MobileAds::class.java.name to AdapterStatus(AdapterStatus.State.READY)))
        status = ready
        listener.onInitializationComplete(ready)
    }

    @JvmStatic
    fun getInitializationStatus(): InitializationStatus? = status
}
