/*
 * Checks the config client and the preferences store. The client must decode the server's configs
 * JSON into ConfigDto values and send the app id as the app_id query parameter. configsDataStore
 * must read a file holding non-preferences bytes as empty preferences instead of failing.
 */
package com.zenvitec.config.internal

import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ConfigsTest {
    @Test
    fun fetchRemoteConfigsGivesTheServersConfigsForTheAppId() = MockWebServer().use { server ->
        server.enqueue(MockResponse().setBody("""{"configs":[{"key":"theme","value":"dark"}]}"""))
        val retrofit = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create()).build()
        val configs = runBlocking { ConfigsApiClient("app-1", retrofit).fetchRemoteConfigs() }
        assertEquals(listOf(ConfigDto("theme", "dark")), configs)
        assertEquals("app-1", server.takeRequest().requestUrl?.queryParameter("app_id"))
    }

    @Test
    fun configsDataStoreReplacesACorruptFile() {
        val context = RuntimeEnvironment.getApplication()
        // Writes the store's file before the first read. The parent directory is created first
        // because it need not exist yet in a fresh test environment.
        context.preferencesDataStoreFile("com.zenvitec.config").apply { parentFile?.mkdirs() }.writeText("garbage")
        assertEquals(emptyPreferences(), runBlocking { context.configsDataStore.data.first() })
    }
}
