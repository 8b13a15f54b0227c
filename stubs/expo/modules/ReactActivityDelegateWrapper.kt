// Stand-in for Expo's ReactActivityDelegateWrapper: hands every call to the React Native delegate it wraps.
package expo.modules

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceManager

/**
 * Calls are passed straight to the wrapped delegate, and isNewArchitectureEnabled is ignored.
 * Expo's real wrapper also notifies the Expo modules' activity lifecycle listeners.
 */
class ReactActivityDelegateWrapper(
    activity: ReactActivity,
    isNewArchitectureEnabled: Boolean,
    private val delegate: ReactActivityDelegate
) : ReactActivityDelegate(activity, null) {
    override fun getMainComponentName(): String? = delegate.getMainComponentName()

    override val reactInstanceManager: ReactInstanceManager
        get() = delegate.reactInstanceManager

    override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

    override fun onResume() = delegate.onResume()

    override fun onDestroy() = delegate.onDestroy()
}
