// Stand-in for the Mintegral (MBridge) SDK: one SDK object that remembers the consent status it was given.
package com.mbridge.msdk.out

import android.content.Context

class MBridgeSDK internal constructor() {
    var consentStatus: Int? = null
        private set

    fun setConsentStatus(context: Context, status: Int) {
        consentStatus = status
    }
}

object MBridgeSDKFactory {
    private val sdk = MBridgeSDK()

    @JvmStatic
    fun getMBridgeSDK(): MBridgeSDK = sdk
}
