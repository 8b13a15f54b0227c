/*
 * Syncs with the server, selects an adapter, and, when one is found, starts remote event logging
 * and that adapter's SDK before marking success.
 */
package droom.daro.core.collect

import android.app.Application
import droom.daro.Daro
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.core.event.RemoteAdEventLogger
import droom.daro.logger.AdLogger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun Daro.daroInitFlow(application: Application, succeeded: Ref.BooleanRef) {
    AdLogger.d("DARO SDK", "Syncing data with Daro server")
    DaroInitializeInfoManager.init(application)
    // A failed server sync only logs; the flow goes on with whatever state init left.
    if (!DaroInitializeInfoManager.isInitialized) {
        AdLogger.d("DARO SDK", "Initialization with DaroServer failed. Please contact support if this issue persists")
    }

    // Adapter detection runs on the main thread
    withContext(Dispatchers.Main) {
        adapterDetector(application)
    }

    val adapter = selectedAdAdapter
    if (adapter != null) {
        RemoteAdEventLogger.initialize(application, adapter.logName, "1.3.2")

        AdLogger.d("DARO SDK", "Initializing adapter SDK")
        adapter.initializeSdk(application, false)
    }

    // Reached even when no adapter was selected, so success means only that nothing threw.
    succeeded.element = true
    AdLogger.d("DARO SDK", "Initialization completed successfully")
}
