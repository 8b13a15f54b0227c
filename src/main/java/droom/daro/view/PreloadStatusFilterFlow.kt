/*
 * Wraps an upstream preloader status flow and collects it through PreloadStatusFilterCollector, so
 * its collectors receive only Success and Fail statuses.
 */
package droom.daro.view

import droom.daro.core.model.DaroAd
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PreloadStatusFilterFlow(
    private val upstream: Flow<DaroViewAdPreLoaderStatus<DaroAd<*>>>
) : Flow<DaroViewAdPreLoaderStatus<DaroAd<*>>> {
    override suspend fun collect(collector: FlowCollector<DaroViewAdPreLoaderStatus<DaroAd<*>>>) {
        upstream.collect(PreloadStatusFilterCollector(collector))
    }
}
