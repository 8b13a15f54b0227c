package droom.daro

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import droom.daro.core.collect.daroInitFlow
import droom.daro.core.data.network.DaroNetworkClient
import droom.daro.core.mediation.DaroAdapter
import droom.daro.core.util.ManifestUtils
import droom.daro.logger.AdLogger
import java.util.ServiceLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * The primary entry point for Daro SDK core internal process.
 * The initialization process will be handled here.
 */
object Daro {
    internal const val TAG = "DARO SDK"

    /**
     * A StateFlow, so coroutines suspended in doOnInitialized resume as soon as this turns true.
     */
    private val initialized = MutableStateFlow(false)
    internal var isInitCallNeeded = true
    internal var selectedAdAdapter: DaroAdapter? = null

    internal val adapters: MutableList<DaroAdapter>

    /**
     * Initializes the Daro SDK.
     * This function ensures that:
     * - Initialization only occurs when the app is in the foreground.
     * - If the app is not in the foreground, the initialization will be deferred
     *   until the app transitions to the foreground.
     */
    fun init(application: Application, debugLogEnabled: Boolean = false) {
        if (!isInitCallNeeded) {
            AdLogger.d(TAG, "Init is already called")
            return
        }

        // Cleared before posting, so a second init call made while the post is pending returns
        // early.
        isInitCallNeeded = false

        // Posted to the main thread, because ProcessLifecycleOwner's lifecycle must be observed
        // from there.
        Handler(Looper.getMainLooper()).post {
            initWhenForeground(application, debugLogEnabled)
        }
    }

    /**
     * Initializes the Daro SDK and returns whether initialization succeeded.
     * Returns false without initializing when the app is not in the foreground.
     */
    suspend fun initAsync(application: Application, debugLogEnabled: Boolean = false): Boolean {
        // STARTED means at least one activity is visible; below that the call is refused.
        if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            AdLogger.d(TAG, "App is not in foreground, try after app resumes")
            // Set flag to allow re-calling init when app returns to foreground
            if (!initialized.value) {
                // Re-armed only while never initialized, so a later init call is accepted again.
                isInitCallNeeded = true
            }
            return false
        }

        // Reset flag since init is being called when app is in foreground
        isInitCallNeeded = false
        AdLogger.debugLogEnabled = debugLogEnabled

        var isSuccess = false
        try {
            AdLogger.d(TAG, "Initialization started")

            initNetworkService(application)

            // The flow sets succeeded only as its last step; an exception leaves the result false.
            val succeeded = Ref.BooleanRef()
            withContext(Dispatchers.IO) {
                daroInitFlow(application, succeeded)
            }
            isSuccess = succeeded.element
        } catch (e: Exception) {
            isSuccess = false
            AdLogger.d(TAG, "Initialization failed: ${e.javaClass.simpleName}" + "(${e.message})")
        } finally {
            // Set even after failure, so waiters in doOnInitialized are always released and
            // openDebugger and setUserId stop being ignored.
            initialized.value = true
        }
        return isSuccess
    }

    /**
     * Runs [block] once the SDK is initialized, suspending until then.
     */
    internal suspend fun doOnInitialized(block: () -> Unit) {
        if (initialized.value) {
            block.invoke()
        } else {
            // take(1) ends collection after the first true, so block runs once and this call
            // returns.
            initialized.filter { it }.take(1).collect {
                block.invoke()
            }
        }
    }

    /**
     * Observes the application's lifecycle to ensure initialization
     * occurs only when the application is in foreground.
     */
    private fun initWhenForeground(application: Application, debugLogEnabled: Boolean) {
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            AdLogger.d(TAG, "App is in foreground, initializing immediately")
            CoroutineScope(Dispatchers.IO).launch {
                initAsync(application, debugLogEnabled)
            }
        } else {
            AdLogger.d(TAG, "App is not in foreground, deferring init until app resumes")
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    CoroutineScope(Dispatchers.IO).launch {
                        initAsync(application, debugLogEnabled)
                    }
                    // The observer removes itself after the first onStart, so a later return to
                    // the foreground does not start init again.
                    ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
                }
            })
        }
    }

    /**
     * Restarts the app: schedules its launch activity shortly and kills the current process.
     */
    internal fun scheduleAppRestart(context: Context) {
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            context.packageManager.getLaunchIntentForPackage(context.packageName),
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
        Process.killProcess(Process.myPid())
    }

    /**
     * Initializes the network service with necessary configurations.
     */
    internal fun initNetworkService(application: Application, isDebugMode: Boolean = false) {
        val appKey = ManifestUtils.getManifestMetaData(application, "APP_KEY") ?: ""
        DaroNetworkClient.initialize(appKey, "1.3.2", isDebugMode)
    }

    /**
     * Opens the debugger for the selected adapter.
     */
    fun openDebugger(context: Context) {
        // Calls made before initialization are dropped, not queued.
        if (!initialized.value) return
        Handler(context.mainLooper).post {
            openAdapterDebugger(context)
        }
    }

    fun registerDaroAdapterManually(adapter: DaroAdapter) {
        // Adds to the ServiceLoader results without checking for duplicates, so an adapter
        // registered twice receives each consent call twice.
        adapters.add(adapter)
    }

    /**
     * setUserId to your userId. It make easier to debug user related issue.
     */
    fun setUserId(context: Context, userId: String){
        if (!initialized.value) return
        // Does nothing while no adapter is selected.
        selectedAdAdapter?.setUserId(context, userId)
    }

    fun grantCOPPA(context: Context) {
        // Consent calls reach every adapter and, unlike setUserId, are not gated on
        // initialization.
        adapters.forEach { adapter ->
            adapter.grantCOPPA(context)
        }
    }

    fun rejectCOPPA(context: Context) {
        adapters.forEach { adapter ->
            adapter.rejectCOPPA(context)
        }
    }

    fun grantGdpr(context: Context, consentString: String) {
        adapters.forEach { adapter ->
            adapter.grantGdpr(context, consentString)
        }
    }

    fun rejectGdpr(context: Context, consentString: String) {
        adapters.forEach { adapter ->
            adapter.rejectGdpr(context, consentString)
        }
    }

    fun grantCCPA(context: Context, consentString: String) {
        adapters.forEach { adapter ->
            adapter.grantCCPA(context, consentString)
        }
    }

    fun rejectCCPA(context: Context, consentString: String) {
        adapters.forEach { adapter ->
            adapter.rejectCCPA(context, consentString)
        }
    }

    private fun openAdapterDebugger(context: Context) {
        selectedAdAdapter?.openDebugger(context)
    }

    init {
        // Adapters are discovered through META-INF/services entries; any failure while loading
        // leaves the list empty rather than failing object creation.
        adapters = try {
            System.gc()
            ServiceLoader.load(DaroAdapter::class.java).toMutableList()
        } catch (e: Exception) {
            mutableListOf()
        }
    }
}
