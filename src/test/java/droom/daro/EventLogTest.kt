/*
 * Robolectric tests of ad event logging. Events from a banner loader and from
 * RemoteAdEventLogger.sendLogEvent are kept in the AdEventLogDatabase until a local DaroServer
 * receives them in batches of twenty. A batch the server could not take stays stored and is resent
 * at the next initialization. setUp starts the server before initAsync asserts a successful init,
 * and tearDown stops it.
 */
package droom.daro

import android.provider.Settings
import droom.daro.core.adunit.DaroBannerAdUnit
import droom.daro.core.data.database.AdEventLogDatabase
import droom.daro.core.data.network.model.AdEventDto
import droom.daro.core.data.network.model.EventPayloadDto
import droom.daro.core.event.RemoteAdEventLogger
import droom.daro.core.event.model.AdEventLog
import droom.daro.core.model.DaroBannerSize
import droom.daro.loader.DaroBannerAdLoader
import droom.daro.server.DaroServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventLogTest {
    private val app = RuntimeEnvironment.getApplication()
    private val unit = DaroBannerAdUnit("banner-1", "home", DaroBannerSize.Banner)
    private var server: DaroServer? = null

    @Before
    fun setUp() {
        resetDaro()
        // a device always has one; Robolectric's settings start empty
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        server = startServer()
        processState()
        assertTrue(initAsync(app))
    }

    @After
    fun tearDown() {
        settle()
        server?.stop()
    }

    private fun stored() = runBlocking { AdEventLogDatabase.getInstance(app).adEventLogDao().getAll() }

    /**
     * Alternates by index, so log(3) sends impression, click, impression.
     */
    private fun log(count: Int) = repeat(count) {
        RemoteAdEventLogger.sendLogEvent(
            if (it % 2 == 0) AdEventLog.Impression.create(unit, TestAdInfo) else AdEventLog.Click.create(unit, TestAdInfo)
        )
    }

    @Test
    fun loaderEventsAreStoredAndSentTwentyAtATime() {
        // The loader stores an ad_request and an ad_response; the 17 events logged next make 19
        // rows, still one short of a batch.
        DaroBannerAdLoader(app, unit).load()
        waitUntil { stored().size == 2 }
        log(17)
        waitUntil { stored().size == 19 }
        assertEquals(0, server!!.batches.size)

        // The twentieth row sends all 20 in one batch, in logging order, and empties the store.
        log(1)
        waitUntil { stored().isEmpty() }
        val batch = server!!.batches.single()
        assertEquals("test", batch["mediationPlatform"].asString)
        val events = batch.getAsJsonArray("events").map { it.asJsonObject }
        assertEquals(20, events.size)
        assertEquals(listOf("ad_request", "ad_response", "ad_impression"), events.take(3).map { it["eventType"].asString })
        assertEquals("testnet", events[1]["payload"].asJsonObject["adNetwork"].asString)
    }

    @Test
    fun failedBatchIsKeptAndResentAtTheNextInitialize() {
        server!!.stop()
        log(20)
        // Waiting for the logger's mutex to be free lets the failed send finish, and the sleep
        // gives a late deletion time to show before the count is checked.
        waitUntil { stored().size == 20 && !RemoteAdEventLogger.mutex.isLocked }
        Thread.sleep(100)
        assertEquals(20, stored().size)

        // A new initialization with a running server resends the 20 stored rows as 10 impression
        // and click pairs.
        resetDaro()
        server = startServer()
        assertTrue(initAsync(app))
        waitUntil { stored().isEmpty() }
        assertEquals(List(10) { listOf("ad_impression", "ad_click") }.flatten(), server!!.events.map { it["eventType"].asString })
    }

    @Test
    fun storedPayloadsReadBackAsTheirOwnSubtype() {
        val payloads = listOf(
            EventPayloadDto.AdRequestEvent("u", "banner"),
            EventPayloadDto.AdResponse("u", "banner", "net", 5),
            EventPayloadDto.AdResponseError("u", "banner", "net", 5, -1, "no fill"),
            EventPayloadDto.ImpressionEvent("u", "banner", "net"),
            EventPayloadDto.ClickEvent("u", "banner", "net"),
        )
        for (payload in payloads) {
            // Each payload is round-tripped through the logger's Gson; assertEquals fails unless
            // it reads back equal, as its own subtype.
            val json = RemoteAdEventLogger.gson.toJson(AdEventDto(1L, "id", payload.getEventName(), payload))
            assertTrue(json, json.contains("\"payload\":{\"adUnitId\":\"u\",\"adFormat\":\"banner\""))
            assertEquals(payload, RemoteAdEventLogger.gson.fromJson(json, AdEventDto::class.java).payload)
        }
    }
}
