// Stand-in for Expo's splash screen manager: the splash is the activity's own theme here, so registering
// only notes the activity in the log.
package expo.modules.splashscreen

import android.app.Activity
import android.util.Log

object SplashScreenManager {
    fun registerOnActivity(activity: Activity) {
        Log.d("SplashScreen", "registered on ${activity.javaClass.simpleName}")
    }
}
