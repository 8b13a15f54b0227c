// Stand-in for Firebase Performance Monitoring's URL connection instrumentation:
// it measures nothing and hands the connection back unchanged.
package com.google.firebase.perf.network

import java.net.URLConnection

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: URLConnection): URLConnection = connection
}
