package com.lanvatec.doyouad.utils

import android.util.Log

/** Debug log of the DoyouAd utilities. */
object DoyouAdLog {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
