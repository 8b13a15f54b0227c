/*
 * Tests SettingsMonitor, which polls hasSet on a timer. Once hasSet turns true, it starts an
 * activity carrying the settings result flag and the request code. useTestClock swaps the
 * computation scheduler for a TestScheduler, so advance moves virtual time and then idles the main
 * looper for anything posted there. The subclass built in monitor counts each poll and answers
 * with the set field.
 */
package com.zenvitec.lib.buzzsettingsmonitor

import android.app.Activity
import android.app.ListActivity
import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsMonitorTest {
    private val clock = TestScheduler()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var set = false
    private var polls = 0

    @Before
    fun useTestClock() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun monitor(postActivityClass: Class<*>?) = object : SettingsMonitor(activity, postActivityClass, 42) {
        override fun hasSet(activity: Activity) = set.also { polls++ }
    }.run()

    private fun advance(millis: Long) {
        clock.advanceTimeBy(millis, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pollsUntilSetThenRelaunchesTheGivenActivityOnce() {
        monitor(ListActivity::class.java)
        advance(400)
        // Two polls in 400 ms, so there is one poll every 200 ms.
        assertEquals(2, polls)
        assertNull(shadowOf(activity).nextStartedActivity)
        set = true
        advance(200)
        val relaunch = shadowOf(activity).nextStartedActivity
        assertEquals(ListActivity::class.java.name, relaunch.component?.className)
        assertTrue(relaunch.getBooleanExtra(SettingsMonitor.KEY_SETTINGS_RESULT, false))
        assertEquals(42, relaunch.getIntExtra(SettingsMonitor.KEY_SETTINGS_REQUEST_CODE, 0))
        advance(1000)
        // Only the single poll at 600 ms is added: polling stops after the relaunch, so 1000 ms
        // more brings no further polls.
        assertEquals(3, polls)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun givesUpAfterAMinuteAndWithoutAClassRelaunchesTheCurrentActivity() {
        monitor(null)
        advance(70_000)
        // Polling stops after a minute: 60,000 ms / 200 ms = 300 polls, and none in the remaining
        // 10 s.
        assertEquals(300, polls)
        set = true
        advance(1000)
        assertNull(shadowOf(activity).nextStartedActivity)

        // A new monitor starts a new minute, and its first poll already sees set as true.
        monitor(null)
        advance(200)
        val relaunch = shadowOf(activity).nextStartedActivity
        assertEquals(activity.intent.component, relaunch.component)
        assertTrue(relaunch.getBooleanExtra(SettingsMonitor.KEY_SETTINGS_RESULT, false))
    }
}
