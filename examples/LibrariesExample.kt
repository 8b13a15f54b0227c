/*
 * Runs three separate library pieces once each and prints what they return: UserIdManager over an
 * in-memory store, DoyouAdUtil's POST, HTML-read and locale helpers, and EmptyBodyInterceptor on a
 * 204 response. The id store and both HTTP servers are local to the test.
 */
import com.lanvatec.doyouad.utils.DoyouAdUtil
import com.moloco.sdk.internal.services.usertracker.IdGenerator
import com.moloco.sdk.internal.services.usertracker.IdRepository
import com.moloco.sdk.internal.services.usertracker.UserIdManager
import com.skydoves.sandwich.interceptors.EmptyBodyInterceptor
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import javax.net.ssl.HttpsURLConnection

/** Start of the three library pieces: one short run of each, printing what it gives. */
@RunWith(RobolectricTestRunner::class)
class LibrariesExample {
    @Test
    fun run() {
        // UserIdManager over an in-memory store
        val ids = UserIdManager(object : IdGenerator {
            // Each call gives a new random UUID, so a regenerated id after clearId is visibly
            // different from the first.
            override fun generateId() = UUID.randomUUID().toString()
        }, object : IdRepository {
            // Holds at most one id, and the suspend methods just read, set or null it, so any
            // caching or regeneration in the output comes from UserIdManager.
            var id: String? = null
            override suspend fun getId() = id
            override suspend fun saveId(id: String) { this.id = id }
            override suspend fun clearId() { id = null }
        })
        // runBlocking is needed because the manager's methods are suspend functions.
        runBlocking {
            println("UserIdManager.getId   -> ${ids.getId()}")
            println("UserIdManager.getId   -> ${ids.getId()} (same)")
            ids.clearId()
            println("after clearId, getId  -> ${ids.getId()} (new)")
        }

        // DoyouAdUtil: POST to a local https server, HTML read, locale
        MockWebServer().use { server ->
            val certificate = HeldCertificate.Builder().addSubjectAlternativeName(server.hostName).build()
            // The server answers with the held certificate; false serves TLS directly instead of
            // acting as a tunnel proxy.
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            // Replaces the default factory for the whole process, so HttpsURLConnection trusts the
            // test certificate; it stays set after this block ends.
            HttpsURLConnection.setDefaultSSLSocketFactory(
                HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory()
            )
            // The two queued responses are taken in order by the two POSTs below.
            server.enqueue(MockResponse().setResponseCode(200))
            server.enqueue(MockResponse().setResponseCode(500))
            println("POST (server says 200) -> \"${DoyouAdUtil.sendHTTPRequestPOST(server.url("/").toUrl())}\"")
            println("POST (server says 500) -> \"${DoyouAdUtil.sendHTTPRequestPOST(server.url("/").toUrl())}\"")
        }
        // The input uses CRLF line endings and non-ASCII text, to show how the read handles both.
        val html = DoyouAdUtil.readHTMLFromUTF8File("<html>\r\n<body>안녕</body>\r\n</html>".byteInputStream())
        // Newlines are escaped, so the whole result prints on one line.
        println("readHTMLFromUTF8File   -> ${html.replace("\n", "\\n")}")
        println("getLocale(context)     -> ${DoyouAdUtil.getLocale(RuntimeEnvironment.getApplication())}")
        // A null context, to show the fallback answer.
        println("getLocale(null)        -> ${DoyouAdUtil.getLocale(null)}")

        // EmptyBodyInterceptor on a 204 answer
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(204))
            val client = OkHttpClient.Builder().addInterceptor(EmptyBodyInterceptor).build()
            client.newCall(Request.Builder().url(server.url("/")).build()).execute().use {
                // body is nullable, so the safe call prints null when there is none.
                println("204 through EmptyBodyInterceptor -> ${it.code}, body \"${it.body?.string()}\"")
            }
        }
    }
}
