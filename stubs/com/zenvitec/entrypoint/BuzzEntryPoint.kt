// Stand-in for the benefit SDK's entry points (launcher shortcuts, floating icons): keeps the component it
// was set up with and shows nothing.
package com.zenvitec.entrypoint

import android.content.Context
import com.zenvitec.buzzad.benefit.di.BuzzAdBenefitComponent

class BuzzEntryPoint {
    companion object {
        var component: BuzzAdBenefitComponent? = null
            private set

        fun init(context: Context, component: BuzzAdBenefitComponent) {
            this.component = component
        }
    }
}
