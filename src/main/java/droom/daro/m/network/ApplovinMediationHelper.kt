/*
 * Builds AppLovin local extra parameters from one optional key-value pair per sealed
 * implementation object.
 */
package droom.daro.m.network

import android.content.Context
import droom.daro.core.adunit.DaroAdUnit

sealed interface ApplovinMediationHelper {
    suspend fun getLocalExtraParameter(context: Context, adUnit: DaroAdUnit): Pair<String, Any?>? = null

    companion object {
        // Collects the non-null extra parameters of every sealed implementation, in order.
        suspend fun getLocalExtraParameters(context: Context, adUnit: DaroAdUnit): Map<String, Any?> {
            // Every sealed subclass must be an object, or !! throws on its null objectInstance; on
            // duplicate keys associate keeps the later pair.
            return ApplovinMediationHelper::class.sealedSubclasses
                .map { it.objectInstance!! }
                .map { it.getLocalExtraParameter(context, adUnit) }
                .filterNotNull()
                .associate { it.first to it.second }
        }
    }
}
