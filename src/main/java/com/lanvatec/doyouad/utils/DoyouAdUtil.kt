/*
 * Sends an HTTPS POST with an empty body and reports whether the server answered 200, reads a
 * UTF-8 stream into text line by line, and gets the first configured locale of a context.
 * readStream is used only by the POST path, which discards its result, so callers see only
 * "Success" or an empty string.
 */
package com.lanvatec.doyouad.utils

import android.content.Context
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import kotlin.io.forEachLine

object DoyouAdUtil {
    private fun readStream(inputStream: BufferedInputStream): String {
        val builder = StringBuilder()
        BufferedReader(InputStreamReader(inputStream)).forEachLine { line ->
            builder.append(line)
        }
        return builder.toString()
    }

    fun sendHTTPRequestPOST(url: URL): String {
        var retVal = ""

        // The cast requires an https URL; an http URL would fail here with ClassCastException.
        val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpsURLConnection
        connection.apply {
            requestMethod = "POST"
            connectTimeout = 3000
            readTimeout = 3000
            useCaches = false
            defaultUseCaches = false
            doOutput = true
            doInput = true
        }.let { conn ->
            DataOutputStream(conn.outputStream).apply {
                flush()
                close()
            }
        }.run {
            // Reading responseCode sends the request and waits, bounded by the 3000 ms timeouts
            // above.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    // The body is drained and dropped; a read failure is rethrown as
                    // RuntimeException after finally disconnects.
                    BufferedInputStream(connection.inputStream).run { readStream(this) }
                } catch (e: Exception) {
                    throw RuntimeException(e)
                } finally {
                    connection.disconnect()
                }
                // For example, 200 gives "Success", while 404 is logged and leaves the empty
                // string.
                retVal = "Success"
            } else {
                DoyouAdLog.d("sendHTTPRequestPost", "rsp code : ${connection.responseCode}, rsp msg : ${connection.responseMessage}")
                connection.disconnect()
            }
        }

        return retVal
    }

    fun readHTMLFromUTF8File(inputStream: InputStream): String {
        lateinit var builder: StringBuilder
        try {
            val reader = BufferedReader(
                InputStreamReader(inputStream, "utf-8")
            )
            var line = reader.readLine()
            builder = StringBuilder()
            while (line != null) {
                // Every line, including the last, gets a trailing "\n", so "a\r\nb" becomes
                // "a\nb\n".
                builder.append(line).append("\n")
                line = reader.readLine()
            }
        } catch (ex: Exception) {
            // The cause is dropped, but finally still closes the caller's stream.
            throw RuntimeException("Can't parse HTML file.")
        } finally {
            inputStream.close()
        }
        return builder.toString()
    }

    fun getLocale(context: Context?): Locale? {
        // A null context yields null.
        return context?.getResources()?.getConfiguration()?.locales?.get(0)
    }
}
