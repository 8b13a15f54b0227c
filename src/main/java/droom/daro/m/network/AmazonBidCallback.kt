/*
 * Turns one APS bid callback into a single tagged item: success or failure is sent as a named
 * pair, then the channel is closed so the collecting flow ends.
 */
package droom.daro.m.network

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import kotlinx.coroutines.channels.ProducerScope

internal class AmazonBidCallback(
    private val producerScope: ProducerScope<Pair<String, Any?>>
) : DTBAdCallback {

    override fun onSuccess(response: DTBAdResponse) {
        producerScope.trySend("amazon_ad_response" to response)
        producerScope.close()
    }

    override fun onFailure(error: AdError) {
        producerScope.trySend("amazon_ad_error" to error)
        producerScope.close()
    }
}
