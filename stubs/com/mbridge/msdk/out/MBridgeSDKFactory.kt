// Stand-in for the Mintegral (MBridge) SDK: one SDK object that takes the consent status it is given.
package com.mbridge.msdk.out

import android.content.Context

class MBridgeSDK internal constructor() {
    fun setConsentStatus(context: Context, status: Int) {
    }
}

object MBridgeSDKFactory {
    private val sdk = MBridgeSDK()

    @JvmStatic
    fun getMBridgeSDK(): MBridgeSDK = sdk
}
