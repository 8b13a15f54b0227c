/*
 * A timer task that, when its delay elapses, calls the scheduler's refresh action.
 */
package droom.daro.view

import droom.daro.core.adview.AdRefreshScheduler
import java.util.TimerTask

internal class AdRefreshTask(
    private val scheduler: AdRefreshScheduler
) : TimerTask() {
    override fun run() {
        scheduler.refreshAction()
    }
}
