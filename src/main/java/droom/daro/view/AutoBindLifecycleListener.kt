/*
 * Ties an ad view to its view tree's lifecycle: on attach it records the tree's owner and
 * registers the view as its observer, and on detach it launches the detach job on the main
 * dispatcher.
 */
package droom.daro.view

import android.view.View
import androidx.lifecycle.ViewTreeLifecycleOwner
import droom.daro.core.adview.ViewDetachJob
import droom.daro.core.util.LifecycleUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AutoBindLifecycleListener(
    private val view: DaroAdView<*, *>
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        // Bind to the lifecycle only when a LifecycleOwner has been set on this view's tree.
        if (ViewTreeLifecycleOwner.get(view) != null) {
            view.lifecycleOwner = LifecycleUtil.getLifecycleOwnerFromView(v)?.apply {
                lifecycle.addObserver(view)
            }
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        // A fresh scope is used here, so cancelling the view's own scope in destroy does not
        // cancel this job.
        CoroutineScope(Dispatchers.Main).launch {
            ViewDetachJob(view)
        }
    }
}
