// Stand-in for SafeDK's logger: writes the line to the Android log under the tag "SafeDK".
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
