// Stand-in for SafeDK's logger (the ad-monitoring SDK's instrumentation calls): writes to android.util.Log.
package com.safedk.android.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
