/*
 * A flow collector that forwards only Success and Fail preloader statuses to the downstream
 * collector and drops every other status.
 */
package droom.daro.view

import droom.daro.core.model.DaroAd
import kotlinx.coroutines.flow.FlowCollector

internal class PreloadStatusFilterCollector(
    private val downstream: FlowCollector<DaroViewAdPreLoaderStatus<DaroAd<*>>>
) :
    FlowCollector<DaroViewAdPreLoaderStatus<DaroAd<*>>> {

    override suspend fun emit(value: DaroViewAdPreLoaderStatus<DaroAd<*>>) {
        if (value is DaroViewAdPreLoaderStatus.Success || value is DaroViewAdPreLoaderStatus.Fail) {
            downstream.emit(value)
        }
    }
}
