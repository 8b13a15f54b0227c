// Stand-in for the DARO ad server: a loopback HTTP server for the SDK's two calls.
// GET api/v1/sdk/init answers the ad units, mediation platform and fee rate it was started with;
// POST api/v1/analytics/events keeps each batch it gets and answers 200. Both check the
// Daro-App-Key header against the key it was started with (401 otherwise).
// The SDK reaches it through the system property daro.api.url (see [url]).
package droom.daro.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * @param initJson JSON object with "adUnits" (daroAdUnitId, mediationAdUnitId, refreshInterval),
 * "mediationPlatform" and "feeRate", answered by the init call.
 * @param appKey the app key the SDK must send (the APP_KEY meta-data of the app's manifest).
 */
class DaroServer(initJson: String, private val appKey: String) {
    private val initResponse = JsonParser().parse(initJson).asJsonObject.let { given ->
        JsonObject().apply {
            add("adUnits", given.get("adUnits"))
            add("mediationPlatform", given.get("mediationPlatform"))
            add("feeRate", given.get("feeRate"))
        }.toString()
    }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Every batch (AdEventsDto JSON) received by api/v1/analytics/events, in arrival order. */
    val batches = CopyOnWriteArrayList<JsonObject>()

    /** Every event of every batch, in arrival order. */
    val events: List<JsonObject>
        get() = batches.flatMap { batch -> batch.getAsJsonArray("events").map { it.asJsonObject } }

    /** Base URL to set as daro.api.url; ends with a slash as Retrofit needs. */
    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/v1/sdk/init") { exchange ->
            if (authorized(exchange)) answer(exchange, 200, initResponse)
        }
        server.createContext("/api/v1/analytics/events") { exchange ->
            if (authorized(exchange)) {
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                batches.add(JsonParser().parse(body).asJsonObject)
                answer(exchange, 200, "")
            }
        }
    }

    fun start(): DaroServer = apply { server.start() }

    /** Stops answering; the SDK's calls then fail to connect. */
    fun stop() = server.stop(0)

    private fun authorized(exchange: HttpExchange): Boolean {
        if (exchange.requestHeaders.getFirst("Daro-App-Key") == appKey) return true
        answer(exchange, 401, "{\"message\":\"invalid app key\"}")
        return false
    }

    private fun answer(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
}
