/*
 * Rewrites successful 204 and 205 responses to status 200. If the body reports a length of zero or
 * more, only the code changes; a missing body or an unknown length of -1 gets an empty text/plain
 * body instead. All other responses pass through unchanged.
 */
package com.skydoves.sandwich.interceptors

import com.skydoves.sandwich.StatusCode
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal object EmptyBodyInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    var response = chain.proceed(chain.request())
    if (response.isSuccessful) {
      when (response.code) {
        StatusCode.NoContent.code, StatusCode.ResetContent.code -> {
          val contentLength: Long? = response.body?.contentLength()?.takeIf { it >= 0L }

          if (contentLength != null) {
            return response.newBuilder().code(StatusCode.OK.code).build()
          } else {
            val emptyBody = "".toResponseBody("text/plain".toMediaType())
            response = response.newBuilder()
              .code(StatusCode.OK.code)
              .body(emptyBody)
              .build()
          }
        }
      }
    }
    return response
  }
}
