// Stand-in for the benefit SDK's POP unit config.
package com.zenvitec.buzzad.benefit.pop

import android.content.Context

class PopConfigInternal(val unitId: String) {
    companion object {
        /** A copy whose empty unit id is filled with the app's package name. */
        fun copyOf(config: PopConfigInternal, context: Context) = PopConfigInternal(config.unitId.ifEmpty { context.packageName })
    }
}
