/*
 * Runs daroInitFlow on the main dispatcher; whether it returns or throws, it logs failure unless
 * succeeded was set, then always calls onInitializationComplete.
 */
package droom.daro.core.collect

import android.app.Application
import droom.daro.Daro
import droom.daro.logger.AdLogger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Daro.daroInitAsync(application: Application, resetForDaro: Boolean) {
    val succeeded = Ref.BooleanRef()

    try {
        withContext(Dispatchers.Main) {
            daroInitFlow(application, succeeded)
        }
    } finally {
        if (!succeeded.element) AdLogger.d("DARO SDK", "Initialization failed")
        onInitializationComplete()
    }
}
