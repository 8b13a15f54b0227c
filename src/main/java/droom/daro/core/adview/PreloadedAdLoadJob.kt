package droom.daro.core.adview

import droom.daro.core.model.DaroAd
import droom.daro.view.DaroAdView
import droom.daro.view.DaroViewAdPreLoader
import droom.daro.view.DaroViewAdPreLoaderStatus
import droom.daro.view.PreloadStatusFilterFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Waits for the preloader's Success or Fail and hands the ad (converted by the view) or the error
 * to the view, as if the view had loaded it itself.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun <Ad : DaroAd<*>> PreloadedAdLoadJob(preLoader: DaroViewAdPreLoader<*, Ad>, view: DaroAdView<*, Ad>) {
    val upstream = preLoader.status as Flow<DaroViewAdPreLoaderStatus<DaroAd<*>>>
    when (val status = PreloadStatusFilterFlow(upstream).first()) {
        is DaroViewAdPreLoaderStatus.Success -> with(view) {
            onAdLoadSuccess((status.result as Ad).toDaroViewAd(), status.adInfo)
        }
        is DaroViewAdPreLoaderStatus.Fail -> view.onAdLoadFail(status.error)
        else -> {}
    }
}
