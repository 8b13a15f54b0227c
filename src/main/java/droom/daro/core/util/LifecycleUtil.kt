/*
 * Finds the lifecycle owner to use for a view. If the view tree's owner is an Activity, that owner
 * is returned. Otherwise the code walks up the parent chain and returns the first ancestor tagged
 * as a Fragment's container.
 */
package droom.daro.core.util

import android.app.Activity
import android.view.View
import android.view.ViewParent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner

object LifecycleUtil {

    /**
     * Returns null when no view-tree owner is set. It also returns null when the owner is not an
     * Activity and no ancestor carries the fragment tag.
     */
    fun getLifecycleOwnerFromView(v: View): LifecycleOwner? {
        return ViewTreeLifecycleOwner.get(v)?.run {
            if (this is Activity) {
                return this
            }
            var parent: ViewParent = v.parent

            while (parent is View) {
                val view: View = parent
                val fragment = view.getTag(androidx.fragment.R.id.fragment_container_view_tag) as? Fragment
                if (fragment != null) {
                    return fragment
                }
                parent = view.parent
            }
            null
        }
    }

}
