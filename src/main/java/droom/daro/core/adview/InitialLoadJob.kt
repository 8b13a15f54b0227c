package droom.daro.core.adview

import droom.daro.Daro
import droom.daro.view.DaroAdView

/**
 * The view's first load, run once its construction has finished. It waits for Daro's
 * initialization, so a view made while init is still running loads the ad unit the server names
 * (the view's loader, built on first use, then finds the ad unit info).
 */
internal suspend fun InitialLoadJob(view: DaroAdView<*, *>) {
    Daro.doOnInitialized {
        view.loadAd()
    }
}
