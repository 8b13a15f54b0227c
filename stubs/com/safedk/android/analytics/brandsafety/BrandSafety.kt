// Stand-in for SafeDK's brand-safety hooks: clicks and touches are only written to the Android log
// under the tag "SafeDK"; nothing is measured or sent.
package com.safedk.android.analytics.brandsafety

import android.content.Intent
import android.util.Log
import android.view.MotionEvent

object BrandSafetyUtils {
    @JvmStatic
    fun detectAdClick(intent: Intent, sdkPackageName: String) {
        Log.d("SafeDK", "ad click from $sdkPackageName: $intent")
    }
}

object DetectTouchUtils {
    @JvmStatic
    fun activityOnTouch(sdkPackageName: String, event: MotionEvent?) {
        Log.d("SafeDK", "touch from $sdkPackageName: ${event?.let { MotionEvent.actionToString(it.action) }}")
    }
}
