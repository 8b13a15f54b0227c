/*
 * Sends real OkHttp calls to a MockWebServer. EmptyBodyInterceptor is added first, so it is the
 * outer interceptor and sees each response after the second interceptor has rewritten it. The
 * tests expect a 204 whose body length is unknown to come back as 200 with an empty text body.
 * They expect a 205 with Content-Length 0 to come back as 200 with no content type.
 */
package com.skydoves.sandwich.interceptors

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EmptyBodyInterceptorTest {
    private val server = MockWebServer()
    // the network layer reports 0 for a 204's body; the second interceptor makes its length unknown
    private val client = OkHttpClient.Builder().addInterceptor(EmptyBodyInterceptor).addInterceptor { chain ->
        val response = chain.proceed(chain.request())
        // asResponseBody(null, -1) keeps the bytes but drops the content type and reports length
        // -1, which is the unknown-length case under test.
        if (response.code == 204) response.newBuilder().body(response.body!!.source().asResponseBody(null, -1)).build()
        else response
    }.build()

    @After
    fun tearDown() = server.shutdown()

    private fun call() = client.newCall(Request.Builder().url(server.url("/")).build()).execute()

    @Test
    fun noContentWithUnknownLengthBecomesOkWithEmptyTextBody() {
        server.enqueue(MockResponse().setResponseCode(204))
        call().use { response ->
            assertEquals(200, response.code)
            assertEquals("text", response.body!!.contentType()!!.type)
            assertEquals("", response.body!!.string())
        }
    }

    @Test
    fun resetContentWithKnownLengthBecomesOkKeepingItsBody() {
        server.enqueue(MockResponse().setResponseCode(205).setHeader("Content-Length", "0"))
        call().use { response ->
            assertEquals(200, response.code)
            assertNull(response.body!!.contentType())
        }
    }
}
