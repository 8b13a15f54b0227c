package droom.daro.core.adview

import droom.daro.view.DaroAdView

/**
 * Undoes what attaching did: the view stops observing its lifecycle owner and forgets it.
 */
internal fun ViewDetachJob(view: DaroAdView<*, *>) {
    view.lifecycleOwner?.lifecycle?.removeObserver(view)
    view.lifecycleOwner = null
}
