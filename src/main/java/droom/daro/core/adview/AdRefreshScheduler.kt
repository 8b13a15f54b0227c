package droom.daro.core.adview

import droom.daro.view.DaroAdView
import java.util.Timer
import java.util.TimerTask

/**
 * Holds the auto-refresh timer of [view]; its task runs [refreshAction] when it fires.
 */
internal class AdRefreshScheduler(
    val view: DaroAdView<*, *>,
    val refreshAction: () -> Unit,
) {
    var timer: Timer? = null
    var timerTask: TimerTask? = null
}
