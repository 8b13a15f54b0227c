/*
 * Ad type that exposes a ready View, with optional pause and resume hooks.
 */
package droom.daro.core.model

import android.view.View
import droom.daro.core.listener.DaroAdListener

abstract class DaroViewAd : DaroAd<DaroAdListener>() {
    abstract val view: View

    /**
     * Empty by default, so pause and resume do nothing on subclasses that do not override them.
     */
    open fun pause() {
    }

    open fun resume() {
    }
}
