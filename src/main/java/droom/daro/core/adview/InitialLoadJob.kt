package droom.daro.core.adview

import droom.daro.view.DaroAdView

/**
 * The view's first load, run once its construction has finished.
 */
internal fun InitialLoadJob(view: DaroAdView<*, *>) {
    view.loadAd()
}
