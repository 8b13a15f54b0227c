/*
 * Writes debug lines to Logcat under one fixed tag, with the caller's tag and placement in
 * brackets, only while debugLogEnabled is true.
 */
package droom.daro.logger

import android.util.Log

object AdLogger {

    var debugLogEnabled: Boolean = false

    fun d(tag: String, placement: String, message: String) {
        if (debugLogEnabled) {
            Log.d("DARO SDK", "[$tag][$placement] $message")
        }
    }


    fun d(tag: String = "DARO SDK", message: String) {
        if (debugLogEnabled) {
            Log.d("DARO SDK", "[$tag] $message")
        }
    }
}
