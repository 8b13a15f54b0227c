/*
 * Native ad type that turns itself into a displayable DaroViewAd using a layout binder.
 */
package droom.daro.core.model

import android.content.Context
import droom.daro.core.listener.DaroAdListener

abstract class DaroNativeAd : DaroAd<DaroAdListener>() {
    abstract fun buildViewAdWithBinder(context: Context, adBinder: DaroNativeAdBinder) : DaroViewAd
}
