/*
 * Robolectric checks of MainActivity's start-up, back handling, touch dispatch and teardown, each
 * on a freshly set-up activity.
 */
package com.fenvofen.caveduckaos

import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsWithSplashThemeAndMainComponentAndRegisteredModules() {
        val activity = startApp()
        // Reads the window background that the activity's theme resolves at start, which must be
        // the splash color.
        val background = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
        assertEquals(activity.getColor(R.color.splash_background), background.getColor(0, 0))
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
        assertEquals("main", root.jsModuleName)
        val host = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager
        val names = listOf("AdjoeSdkModule", "LineLoginModule", "PackageManager", "StoreFlavorModule", "TelephonyModule", "ZenvitecModule")
        // JS names differ from class names, e.g. PackageManagerModule answers as PackageManager; a
        // module missing from the context maps to null and fails the match.
        assertEquals(names, names.map { host.currentReactContext!!.getNativeModule(it)?.getName() })
        assertEquals(CaveWebViewManager::class.java, host.createViewManager("RNCWebView")!!.javaClass)
        // Logged by the anonymous Adjoe start in MainApplication.onCreate.
        assertTrue(ShadowLog.getLogsForTag("Playtime").any { it.msg.startsWith("init YOUR_ADJOE_SDK_HASH user=null") })
    }

    @Test
    fun backAtTaskRootMovesTaskBackUpToApi30AndFinishesAfter() {
        val activity = startApp()
        // At the test's default API level, back finishes the task-root activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it is forced by reflection and restored in finally
        // to keep other tests on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            val old = startApp()
            old.onBackPressed()
            // At API 30, back moves the task to the background and keeps the activity alive.
            assertFalse(old.isFinishing)
            assertTrue(shadowOf(old).isTaskMovedToBack)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun destroyClearsFocusAndTouchIsReportedThenDispatched() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val field = EditText(activity)
        val seen = ArrayList<String>()
        // out of touch mode a cleared focus goes to the first focusable view, so the field comes second
        activity.setContentView(LinearLayout(activity).apply {
            addView(View(activity).apply { isFocusable = true }, 10, 10)
            addView(field)
            // Returning false lets the event go on; the message records how many SafeDK logs
            // existed at dispatch time.
            setOnTouchListener { _, _ -> seen += "dispatched after ${ShadowLog.getLogsForTag("SafeDK").size} report"; false }
        })
        field.requestFocus()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val now = SystemClock.uptimeMillis()
        // MainActivity logs one SafeDK report before dispatching, so the listener sees a count of
        // 1.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(listOf("dispatched after 1 report"), seen)
        assertTrue(field.isFocused)
        // Drives the lifecycle in its required order down to destroy, where MainActivity clears
        // focus.
        controller.pause().stop().destroy()
        assertFalse(field.isFocused)
    }
}
