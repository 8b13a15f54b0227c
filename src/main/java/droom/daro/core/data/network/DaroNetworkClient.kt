/*
 * Holds one process-wide DaroService that initialize builds through DaroRetrofitBuilder; reading
 * service before initialize throws IllegalStateException, and each later initialize call replaces
 * the stored instance.
 */
package droom.daro.core.data.network

object DaroNetworkClient {
    private var _service: DaroService? = null
    val service: DaroService
        get() = _service ?: throw IllegalStateException("DaroNetworkClient is not initialized")

    fun initialize(
        appKey: String,
        sdkVersion: String,
        isDebugMode: Boolean,
    ) {
        val retrofit =
            DaroRetrofitBuilder(
                appKey = appKey,
                sdkVersion = sdkVersion,
                isDebugMode = isDebugMode,
            ).build()
        _service = retrofit.create(DaroService::class.java)
    }
}
