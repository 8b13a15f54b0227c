/*
 * Answers JavaScript with a fixed store flavor: getStoreFlavor always resolves "play" and
 * isOnestoreBuild always resolves false, whatever the device or installer.
 */
package com.fenvofen.caveduckaos

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class StoreFlavorModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "StoreFlavorModule"
    }

    @ReactMethod
    fun getStoreFlavor(promise: Promise) {
        try {
            promise.resolve("play")
        } catch (e: Exception) {
            promise.reject("ERROR", e.message)
        }
    }

    /**
     * Reflects the build, not the installer, unlike the checks in PackageManagerModule.
     */
    @ReactMethod
    fun isOnestoreBuild(promise: Promise) {
        try {
            promise.resolve(false)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message)
        }
    }
}
