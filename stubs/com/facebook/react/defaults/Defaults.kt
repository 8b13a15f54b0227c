// Stand-in for React Native's defaults (com.facebook.react.defaults): the new-architecture switch and the
// default activity delegate. Only the old architecture is played here, so fabric stays off.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

object DefaultNewArchitectureEntryPoint {
    var fabricEnabled: Boolean = false
        private set
}

open class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    fabricEnabled: Boolean
) : ReactActivityDelegate(activity, mainComponentName)
