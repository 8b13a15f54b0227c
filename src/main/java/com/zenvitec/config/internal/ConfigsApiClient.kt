/*
 * Fetches the config list for the given appId through Retrofit, creating the API proxy on first
 * use and reusing it afterwards.
 */
package com.zenvitec.config.internal

import retrofit2.Retrofit

internal class ConfigsApiClient(private val appId: String, private val retrofit: Retrofit) {
    private var api: ConfigsApi? = null

    private fun getApi(): ConfigsApi {
        if (api == null) {
            api = retrofit.create(ConfigsApi::class.java)
        }
        return api!!
    }

    suspend fun fetchRemoteConfigs(): List<ConfigDto> = getApi().getConfigs(appId).configs
}
