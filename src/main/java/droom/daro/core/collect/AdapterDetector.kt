/*
 * Picks, from Daro's adapters, the one whose adapterName equals
 * DaroInitializeInfoManager.selectedAdapterName and stores it in selectedAdAdapter, leaving null
 * when the name is null or unmatched.
 */
package droom.daro.core.collect

import android.app.Application
import droom.daro.Daro
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.logger.AdLogger

internal suspend fun Daro.adapterDetector(application: Application) {
    AdLogger.d("DARO SDK", "Finding ad SDK adapter")
    AdLogger.d("DARO SDK", "Available adapters: ${adapters.size}")

    AdLogger.d("DARO SDK", "Target adapter: [${DaroInitializeInfoManager.selectedAdapterName}]")

    try {
        System.gc()
        // If several adapters share the name, firstOrNull keeps the earliest one.
        selectedAdAdapter = adapters.firstOrNull {
            it.adapterName == DaroInitializeInfoManager.selectedAdapterName
        }

        if (selectedAdAdapter == null) {
            AdLogger.d("DARO SDK", "No adapter found")
        } else {
            AdLogger.d("DARO SDK", "Adapter detected: [${selectedAdAdapter!!.adapterName}]")
        }
    } catch (e: Exception) {
        // Any exception is swallowed here and answered with scheduleAppRestart rather than
        // rethrown.
        AdLogger.d("DARO SDK", "Adapter detection failed. Scheduling app restart")
        scheduleAppRestart(application)
    }
}
