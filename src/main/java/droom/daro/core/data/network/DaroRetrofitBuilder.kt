/*
 * Builds a Retrofit instance whose OkHttp client adds the app key and SDK version headers to every
 * request, wraps results as sandwich ApiResponse and converts bodies with Gson.
 */
package droom.daro.core.data.network

import com.skydoves.sandwich.adapters.ApiResponseCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class DaroRetrofitBuilder(
    val appKey: String,
    val sdkVersion: String,
    val isDebugMode: Boolean,
) {
    /**
     * A daro.api.url system property overrides the debug or release host; Retrofit rejects a base
     * URL whose path lacks a trailing slash, so an override must end with one.
     */
    private val apiBaseUrl =
        System.getProperty("daro.api.url") ?: if (isDebugMode) {
            "https://dev.api.kr.example/"
        } else {
            "https://api.kr.example/"
        }

    private fun buildOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // header replaces any existing value of that name instead of adding a duplicate.
                val requestBuilder =
                    request.newBuilder()
                        .header("Daro-App-Key", appKey)
                        .header("Sdk-Version", sdkVersion)
                        .method(request.method, request.body)
                chain.proceed(requestBuilder.build())
            }
            .build()

    fun build(): Retrofit =
        Retrofit.Builder()
            .baseUrl(apiBaseUrl)
            .client(buildOkHttpClient())
            .addCallAdapterFactory(ApiResponseCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
