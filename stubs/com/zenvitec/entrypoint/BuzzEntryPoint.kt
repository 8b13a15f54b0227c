// Stand-in for the benefit SDK's entry points (launcher shortcuts, floating icons): shows nothing.
package com.zenvitec.entrypoint

import android.content.Context
import com.zenvitec.buzzad.benefit.di.BuzzAdBenefitComponent

class BuzzEntryPoint {
    companion object {
        fun init(context: Context, component: BuzzAdBenefitComponent) {
        }
    }
}
