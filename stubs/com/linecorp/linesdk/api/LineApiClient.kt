// Stand-in for the LINE SDK's API client: built for one channel; no LINE API is called here.
package com.linecorp.linesdk.api

import android.content.Context

interface LineApiClient

class LineApiClientBuilder(context: Context, private val channelId: String) {
    fun build(): LineApiClient = object : LineApiClient {
        override fun toString() = "LineApiClient($channelId)"
    }
}
