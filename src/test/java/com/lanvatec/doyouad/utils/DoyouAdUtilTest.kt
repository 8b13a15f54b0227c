/*
 * Checks DoyouAdUtil's POST, HTML reading and locale helpers on Robolectric. POST goes to a local
 * HTTPS MockWebServer, so the JVM-wide default socket factory is swapped for one trusting the test
 * certificate and put back afterwards.
 */
package com.lanvatec.doyouad.utils

import org.robolectric.RuntimeEnvironment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.Locale
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class DoyouAdUtilTest {
    private val server = MockWebServer()
    private val defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()

    @Before
    fun setUp() {
        // The certificate names the server's host, so hostname checking passes.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName(server.hostName).build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
        HttpsURLConnection.setDefaultSSLSocketFactory(trust.sslSocketFactory())
    }

    @After
    fun tearDown() {
        server.shutdown()
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory)
    }

    @Test
    fun postGivesSuccessOnlyForOk() {
        server.enqueue(MockResponse().setBody("done"))
        // A 201 answer yields an empty string, so not every 2xx code counts as Success.
        server.enqueue(MockResponse().setResponseCode(201))

        assertEquals("Success", DoyouAdUtil.sendHTTPRequestPOST(server.url("/post").toUrl()))
        // takeRequest returns the first recorded request, the one answered with 200.
        assertEquals("POST", server.takeRequest().method)
        assertEquals("", DoyouAdUtil.sendHTTPRequestPOST(server.url("/post").toUrl()))
    }

    @Test
    fun htmlLinesAreJoinedWithNewlinesAndTheStreamIsClosed() {
        var closed = false
        val stream = object : ByteArrayInputStream("<p>\r\nh\u00e9\n".toByteArray(Charsets.UTF_8)) {
            override fun close() { closed = true }
        }
        // Both CRLF and LF endings come back as a single newline after each line, the last one
        // included, and the accented letter survives UTF-8 decoding.
        assertEquals("<p>\nh\u00e9\n", DoyouAdUtil.readHTMLFromUTF8File(stream))
        assertEquals(true, closed)

        val broken = object : java.io.InputStream() {
            // Every read fails, and the helper rethrows the IOException as a RuntimeException.
            override fun read(): Int = throw IOException("gone")
        }
        assertThrows(RuntimeException::class.java) { DoyouAdUtil.readHTMLFromUTF8File(broken) }
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    fun localeIsTheContextsFirstOne() {
        // The ko-rKR qualifier puts a Korean locale first in the context's list.
        assertEquals(Locale.KOREA, DoyouAdUtil.getLocale(RuntimeEnvironment.getApplication()))
        // A null context returns null instead of throwing.
        assertNull(DoyouAdUtil.getLocale(null))
    }
}
