/*
 * Drives the interstitial loader on a Robolectric activity. Its suspend calls are launched in the
 * activity's lifecycleScope, and the main looper is idled so queued work runs. Each result is
 * appended to results, so tests read outcomes in call order. The first test opens over placement
 * ids where the empty and "no-fill" ones are expected to fail before "123" shows. It checks that
 * the window ignores touches while the open runs and that the answer after close has isCompleted.
 * The second test covers load failures, reuse of an already loaded ad, and cancellation on back.
 */
package com.zenvitec.buzzad.benefit.feed.interstitial

import android.os.Looper
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.zenvitec.buzzad.benefit.feed.web.ActionResult
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AvatyeInterstitialLoaderTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val loader = AvatyeInterstitialLoader(activity, activity.lifecycleScope)
    private val results = mutableListOf<ActionResult>()
    /**
     * True while FLAG_NOT_TOUCHABLE is set on the activity window. The tests expect it set during
     * an open and cleared afterwards.
     */
    private val touchBlocked get() = activity.window.attributes.flags and FLAG_NOT_TOUCHABLE != 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the launched Job so a test can later check whether it was cancelled.
     */
    private fun load(vararg placementIds: String) = activity.lifecycleScope.launch {
        results += loader.loadAvatyeInterstitialAd(placementIds.toList())
    }

    @Test
    fun openLoadsOverTheOrderedPlacementsShowsAndAnswersWhenClosed() {
        activity.lifecycleScope.launch { results += loader.openAvatyeInterstitialAd(listOf("", "no-fill", "123")) }
        // Checked before idle: lifecycleScope dispatches on Main.immediate, so the open runs up to
        // its first suspension and the flag is already set.
        assertTrue(touchBlocked)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val close = ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
        close.single().performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertTrue((results.single() as ActionResult.Success).value.let { it as JSONObject }.getBoolean("isCompleted"))
        assertFalse(touchBlocked)
    }

    @Test
    fun loadFailsWithoutPlacementsAndWhileLoadedKeepingTheAdAndBackCancelsThePendingLoad() {
        load()
        load("", "no-fill")
        idle()
        load("5")
        idle()
        // No idle after this call: it is expected to fail at once, because the ad loaded for "5"
        // is still held.
        load("6")
        assertEquals(
            listOf("orderedPlacementIdList is empty.", "All ads are failed.", "Success", "Already Loaded Ad. Fail to load new ad."),
            results.map { if (it is ActionResult.Failure) it.message else "Success" }
        )

        // the ad loaded for "5" is the one that opens
        activity.lifecycleScope.launch { results += loader.openAvatyeInterstitialAd(listOf("9")) }
        idle()
        val shown = ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, "placement 5", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, shown.size)
        ShadowDialog.getLatestDialog().dismiss()
        idle()

        // back stops the placement loop too: nothing of the first load is left running
        val pending = load("no-fill", "7")
        loader.onBackPressed()
        load("8")
        idle()
        assertTrue(pending.isCancelled)
        assertTrue(results.last() is ActionResult.Success)
        assertTrue(activity.lifecycleScope.coroutineContext.job.children.none { it.isActive })
    }
}
