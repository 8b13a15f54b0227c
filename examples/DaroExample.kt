import android.app.Activity
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import droom.daro.Daro
import droom.daro.core.adinfo.DaroInitializeInfoManager
import droom.daro.server.DaroServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Start of the DARO SDK: the local server replacement with two ad units, daro.api.url pointing at
 * it, Daro.init with the app in the foreground, and the ad-unit data the SDK got.
 */
@RunWith(RobolectricTestRunner::class)
class DaroExample {
    @Test
    fun run() {
        val server = DaroServer(
            """{"adUnits": [
                 {"daroAdUnitId": "banner-home", "mediationAdUnitId": "m-banner-1", "refreshInterval": 30},
                 {"daroAdUnitId": "reward-shop", "mediationAdUnitId": "m-reward-1", "refreshInterval": 0}],
               "mediationPlatform": "darom", "feeRate": 0.3}""",
            appKey = "local-daro-app-key"
        ).start()
        System.setProperty("daro.api.url", server.url)
        println("server replacement at  ${server.url}")

        ShadowLog.stream = System.out // the SDK's debug log
        val app = RuntimeEnvironment.getApplication()
        // what Android does at process start: the manifest's startup provider starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        Robolectric.buildActivity(Activity::class.java).setup()
        println("process lifecycle      -> ${ProcessLifecycleOwner.get().lifecycle.currentState}")

        Daro.init(app, debugLogEnabled = true)
        var done = false
        CoroutineScope(Dispatchers.IO).launch { Daro.doOnInitialized { done = true } }
        val end = System.currentTimeMillis() + 15_000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        println("init finished          -> $done, server data applied: ${DaroInitializeInfoManager.isInitialized}")
        for (key in listOf("banner-home", "reward-shop", "unknown-key")) {
            println("getAdUnitInfo($key) -> ${DaroInitializeInfoManager.getAdUnitInfo(key)}")
        }
        println("selectedAdapterName    -> ${DaroInitializeInfoManager.selectedAdapterName}")
        println("feeRate                -> ${DaroInitializeInfoManager.feeRate}")
        println("selected adapter       -> ${Daro.selectedAdAdapter?.adapterName}")
        server.stop()
    }
}
