/*
 * Process-wide singleton that holds the logging setup and sends batches of ad events with a
 * description of the device. initialize must run first: it stores the application, mediation
 * platform name and SDK version, opens the event DAO, and starts a resend of stored events.
 * sendLogEvent passes each event to EventLogWriter on a main-thread coroutine.
 * sendLogEventsToServer wraps a list of DTOs with device, country and SDK fields, then runs the
 * upload on the IO dispatcher. The DAO, Gson, mutex and retry policy are internal, so other code
 * in the module gets one shared instance of each.
 */
package droom.daro.core.event

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.skydoves.sandwich.retry.RetryPolicy
import droom.daro.core.data.database.AdEventLogDao
import droom.daro.core.data.database.AdEventLogDatabase
import droom.daro.core.data.network.model.AdEventDto
import droom.daro.core.data.network.model.AdEventsDto
import droom.daro.core.data.network.model.DeviceDto
import droom.daro.core.event.model.AdEventLog
import droom.daro.core.event.model.EventPayloadDtoTypeAdapterFactory
import droom.daro.core.eventsync.EventLogWriter
import droom.daro.core.eventsync.SendEventsToServerCoroutine
import droom.daro.core.eventsync.SyncPendingEventsCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.util.Locale

object RemoteAdEventLogger {

    /**
     * Set only at the end of initialize, after every lateinit field is assigned, so true
     * guarantees those fields are assigned; sendLogEvent silently drops events while it is false.
     */
    private var initialized = false
    private lateinit var application: Application
    private lateinit var mediationPlatformName: String
    private lateinit var sdkVersion: String
    internal lateinit var adEventLogDao: AdEventLogDao
    /**
     * Built once, when the object is first accessed. The factory has to be registered before
     * create(), because a created Gson cannot take new adapters.
     */
    internal val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(EventPayloadDtoTypeAdapterFactory())
        .create()

    /**
     * There is one lock for the whole process because the object is a singleton; callers exclude
     * each other only if they all lock this instance.
     */
    internal val mutex = Mutex()

    internal val retryPolicy = object : RetryPolicy {
        override fun shouldRetry(attempt: Int, message: String?): Boolean {
            // Retries while the attempt count is at most 3, whatever the failure message; a fourth
            // attempt returns false and stops.
            return attempt <= 3
        }

        override fun retryTimeout(attempt: Int, message: String?): Int {
            // The same 1000 is returned for every attempt, so the wait does not grow between
            // retries.
            return 1000
        }
    }

    /**
     * initialize must have run first, since this reads lateinit fields that throw when unassigned.
     * An empty list returns true at once, with no device lookup or network call; otherwise the
     * upload coroutine's result is returned.
     */
    internal suspend fun sendLogEventsToServer(events: List<AdEventDto>): Boolean {
        if (events.isEmpty()) {
            return true
        }
        // An exception from the advertising ID lookup, or a null ID, becomes an empty string, so
        // DeviceDto always gets a non-null value.
        val advertisingId = try {
            AdvertisingIdClient.getAdvertisingIdInfo(application).id
        } catch (e: Exception) {
            null
        } ?: ""
        val androidId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        val device = DeviceDto(advertisingId, androidId, "android", Build.VERSION.RELEASE)

        // For example, a SIM ISO of "kr" ends up as "KR". Locale.ROOT keeps that case mapping
        // independent of the device language.
        val telephonyManager = application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Falls back to the network's country, then the default locale's, when the SIM reports none
        val countryCode = telephonyManager.simCountryIso
            .ifEmpty { telephonyManager.networkCountryIso }
            .ifEmpty { Locale.getDefault().country }
            .uppercase(Locale.ROOT)

        val adEventsDto = AdEventsDto(events, device, countryCode, mediationPlatformName, sdkVersion)
        // Only the upload moves to the IO dispatcher; the ID and country lookups above run on the
        // caller's dispatcher.
        return withContext(Dispatchers.IO) {
            SendEventsToServerCoroutine(adEventsDto)()
        }
    }

    /**
     * A second call overwrites the stored values, fetches the DAO again through
     * AdEventLogDatabase.getInstance and launches another resend.
     */
    fun initialize(application: Application, mediationPlatformName: String, sdkVersion: String) {
        this.mediationPlatformName = mediationPlatformName
        this.sdkVersion = sdkVersion
        this.application = application
        adEventLogDao = AdEventLogDatabase.getInstance(application).adEventLogDao()
        initialized = true

        // Each call creates a new MainScope that is neither kept nor cancelled here, so the resend
        // runs on the main dispatcher, independent of the caller.
        MainScope().launch {
            // Resend events stored while earlier uploads failed, oldest first, 20 at a time;
            // a failed batch stays stored for the next initialize.
            SyncPendingEventsCoroutine()()
        }
    }

    /**
     * Fire-and-forget: this returns before the event is written and gives the caller no success or
     * failure result.
     */
    fun sendLogEvent(adEventLog: AdEventLog) {
        if (!initialized) {
            return
        }
        MainScope().launch {
            // Stored first, sent once 20 are queued; one writer at a time, shared with the
            // startup resend.
            EventLogWriter(adEventLog).write()
        }
    }
}
