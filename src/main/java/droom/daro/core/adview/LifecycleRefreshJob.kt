package droom.daro.core.adview

import droom.daro.view.DaroAdView
import kotlinx.coroutines.delay

/**
 * Impression check: an ad still not impressed after the view's validation timeout is reported
 * through onImpressionFailed. Cancelled with its coroutine (new load, pause, owner gone).
 */
internal suspend fun LifecycleRefreshJob(view: DaroAdView<*, *>) {
    delay(view.validationTimeoutMillis)
    if (!view.isCurrentAdImpressed) {
        view.onImpressionFailed()
    }
}
