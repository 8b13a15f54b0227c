/*
 * Popup ad type whose subclasses show themselves over a given Activity.
 */
package droom.daro.core.model

import android.app.Activity
import droom.daro.core.listener.DaroLightPopupAdListener

abstract class DaroLightPopupAd : DaroAd<DaroLightPopupAdListener>() {
    abstract fun show(activity: Activity)
}
