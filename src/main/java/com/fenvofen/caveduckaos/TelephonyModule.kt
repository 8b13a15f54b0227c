/*
 * Gives JavaScript the SIM operator code from TelephonyManager after checking the phone-state
 * permission that fits the running API level. The promise rejects with PERMISSION_DENIED when that
 * permission is missing and with ERROR on any exception, and an empty operator resolves to
 * UNKNOWN_SIM_OPERATOR.
 */
package com.fenvofen.caveduckaos

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class TelephonyModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "TelephonyModule"
    }

    @ReactMethod
    fun getSimOperator(promise: Promise) {
        try {
            val telephonyManager = reactApplicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // API 33 and later check READ_BASIC_PHONE_STATE, while older versions check
            // READ_PHONE_STATE; the permission is only checked here, never requested.
            val permissionCheck = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                reactApplicationContext.checkSelfPermission(Manifest.permission.READ_BASIC_PHONE_STATE)
            } else {
                reactApplicationContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
            }

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                promise.reject("PERMISSION_DENIED", "Phone state permission is required")
                return
            }

            val simOperator = telephonyManager.simOperator
            
            // An empty string is reported as UNKNOWN_SIM_OPERATOR, so callers never receive "".
            if (simOperator.isNotEmpty()) {
                promise.resolve(simOperator)
            } else {
                promise.resolve("UNKNOWN_SIM_OPERATOR")
            }
        } catch (e: Exception) {
            promise.reject("ERROR", "Failed to get SIM operator: ${e.message}")
        }
    }
}
