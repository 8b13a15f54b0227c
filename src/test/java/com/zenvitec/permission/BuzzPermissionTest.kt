/*
 * Checks both ways BuzzPermission gets notification permission; each returns an Rx result observed
 * with test(). The request path starts PermissionActivity from the application, which asks for
 * POST_NOTIFICATIONS and emits the user's answer. The settings path starts
 * PermissionForwardSettingsActivity, which opens the app notification settings for a result and
 * reports the permission state on return. When the permission is already held, both paths are
 * expected to emit GRANTED without starting anything.
 */
package com.zenvitec.permission

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import com.zenvitec.permission.internal.PermissionActivity
import com.zenvitec.permission.internal.PermissionForwardSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BuzzPermissionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun notificationRequestAsksThroughTheActivityUnlessHeld() {
        // Subscribed before the activity is built, so the answer given later reaches this
        // observer.
        val refused = BuzzPermission().requestNotificationPermissionIfNeeded(app).test()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, started.component?.className)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java, started).setup().get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // Feeds a denial back the way the system would. The activity is expected to emit DENIED
        // and finish.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        refused.assertValue(GrantStatus.DENIED)
        assertTrue(activity.isFinishing)

        // Drops the start left by the first request, so the final assertNull only sees starts from
        // the second request.
        shadowOf(app).clearNextStartedActivities()
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        BuzzPermission().requestNotificationPermissionIfNeeded(app).test().assertValue(GrantStatus.GRANTED)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun settingsRouteReportsTheStateOnReturnUnlessHeld() {
        val result = BuzzPermission().startSettingsActivityForNotification(app).test()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(PermissionForwardSettingsActivity::class.java.name, started.component?.className)
        val activity = Robolectric.buildActivity(PermissionForwardSettingsActivity::class.java, started).setup().get()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.action)
        result.assertNoValues()
        // the user turns notifications on in the settings screen and comes back
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // The result code is RESULT_CANCELED, so GRANTED can only come from the permission
        // actually held, not from the code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        result.assertValue(GrantStatus.GRANTED)
        shadowOf(app).clearNextStartedActivities()

        BuzzPermission().startSettingsActivityForNotification(app).test().assertValue(GrantStatus.GRANTED)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
