package com.fenvofen.caveduckaos

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Apply the splash screen theme
    setTheme(com.fenvofen.caveduckaos.R.style.Theme_App_SplashScreen)
    
    // Register splash screen before super.onCreate, with error handling
    try {
      SplashScreenManager.registerOnActivity(this)
    } catch (e: Exception) {
      Log.w("MainActivity", "SplashScreen initialization failed: ${e.message}")
    }
    
    // Pass null so that no saved state is restored
    super.onCreate(null)

    // Check if this is a LINE Login deep link
    val uri = intent?.data
    // A launch URI whose scheme begins with "lineauth" is delivered as a login result with the
    // module's request code. If the React context is not ready, the module is null and the URI is
    // ignored.
    if (uri != null && uri.scheme?.startsWith("lineauth") == true) {
      // Retrieve the LineLoginModule instance from the React context
      val module = reactInstanceManager?.currentReactContext?.getNativeModule(LineLoginModule::class.java)
      module?.handleActivityResult(LineLoginModule.REQUEST_CODE, RESULT_OK, intent)
    }
  }

  override fun getMainComponentName(): String = "main"

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
          this,
          false,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
    // Every result is forwarded; LineLoginModule filters by its own request code.
    super.onActivityResult(requestCode, resultCode, data)

    // Forward the result to the LineLoginModule
    val module = reactInstanceManager?.currentReactContext?.getNativeModule(LineLoginModule::class.java)
    module?.handleActivityResult(requestCode, resultCode, data)
  }
  
  /**
   * 백버튼 동작 처리
   * Android 11 이하에서는 태스크의 루트일 때 앱을 백그라운드로 이동
   */
  override fun invokeDefaultOnBackPressed() {
    // Up to API 30, back at the task root sends the task to the background instead of finishing.
    // moveTaskToBack(false) returns false when this activity is not the root, so normal back
    // handling runs.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // Android 11 이하: 태스크를 백그라운드로 이동하고, 실패하면 기본 동작 수행
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    
    // Android 12 이상: 기본 백버튼 동작 수행
    super.invokeDefaultOnBackPressed()
  }
  
  /**
   * 액티비티가 종료될 때 포커스 클리어
   */
  override fun onDestroy() {
    super.onDestroy()
    
    try {
      // Runs after super.onDestroy; a failure here is only logged, so destruction still completes.
      window?.decorView?.clearFocus()
    } catch (e: Exception) {
      Log.w("MainActivity", "Failed to clear focus: ${e.message}")
    }
  }

  /**
   * 터치 이벤트를 SafeDK에 전달
   */
  override fun dispatchTouchEvent(me: MotionEvent?): Boolean {
    // Each touch is reported first; the returned value is the unchanged super result.
    DetectTouchUtils.activityOnTouch("com.facebook.react", me)
    return super.dispatchTouchEvent(me)
  }
}
