// Stand-in for Google Mobile Ads' initialization status types.
package com.google.android.gms.ads.initialization

class AdapterStatus(val initializationState: State) {
    enum class State { READY }
}

class InitializationStatus(val adapterStatusMap: Map<String, AdapterStatus>)

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
