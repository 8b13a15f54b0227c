/*
 * Starts one Amazon bid request for a single ad size and gives the producer scope to
 * AmazonBidCallback, which receives the load result.
 */
package droom.daro.ads.sdk

import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import droom.daro.m.network.AmazonBidCallback
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<Pair<String, Any?>>.produceAmazonBid(size: DTBAdSize) {
    val adRequest = DTBAdRequest(DTBAdNetworkInfo(ApsAdNetwork.MAX))
    adRequest.setSizes(size)
    adRequest.loadAd(AmazonBidCallback(this))
    // awaitClose keeps the producer suspended until its channel is closed or cancelled, so it
    // doesn't finish before the bid callback arrives.
    awaitClose {  }
}
