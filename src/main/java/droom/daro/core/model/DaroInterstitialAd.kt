/*
 * Full-screen ad type whose subclasses must show themselves over a given Activity.
 */
package droom.daro.core.model

import android.app.Activity
import droom.daro.core.listener.DaroInterstitialAdListener

abstract class DaroInterstitialAd : DaroAd<DaroInterstitialAdListener>() {
    abstract fun show(activity: Activity)
}
