import android.os.Looper
import com.zenvitec.buzzbenefit.BuzzBenefitConfig
import com.zenvitec.sdk.ZenvitecSdk
import com.zenvitec.sdk.ZenvitecSdkLoginListener
import com.zenvitec.sdk.ZenvitecSdkUser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Start of the benefit SDK: one short run of each job, printing what happens. */
@RunWith(RobolectricTestRunner::class)
class ZenvitecExample {
    /** Runs what the main thread has queued, twice, giving the remote-config calls (on an io thread) time to finish. */
    private fun idle() = repeat(2) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }

    private fun listener(name: String) = object : ZenvitecSdkLoginListener {
        override fun onSuccess() = println("  $name: onSuccess")
        override fun onFailure(errorType: ZenvitecSdkLoginListener.ErrorType) = println("  $name: onFailure $errorType")
    }

    @Test
    fun run() {
        println("ZenvitecSdk ${ZenvitecSdk.versionName}")
        ZenvitecSdk.login(ZenvitecSdkUser("early"), listener("login before initialize"))
        ZenvitecSdk.initialize(RuntimeEnvironment.getApplication(), BuzzBenefitConfig.Builder("example-app").build()) {
            println("  onCompleted: session ready, remote configs fetched")
        }
        println("initialize -> isInitialized=${ZenvitecSdk.isInitialized}, isLoggedIn=${ZenvitecSdk.isLoggedIn}")

        ZenvitecSdk.login(ZenvitecSdkUser("user-1", ZenvitecSdkUser.Gender.FEMALE, 1990), listener("login user-1"))
        idle()
        println("after login user-1 -> isLoggedIn=${ZenvitecSdk.isLoggedIn}")
        ZenvitecSdk.login(ZenvitecSdkUser("", ZenvitecSdkUser.Gender.MALE, 1985), listener("login \"\""))
        idle()
        println("after login \"\" -> isLoggedIn=${ZenvitecSdk.isLoggedIn}")
        ZenvitecSdk.login(ZenvitecSdkUser("user-2", ZenvitecSdkUser.Gender.MALE, 1985), listener("login user-2"))
        idle()
        println("after login user-2 -> isLoggedIn=${ZenvitecSdk.isLoggedIn}")
        ZenvitecSdk.logout()
        idle()
        println("after logout -> isLoggedIn=${ZenvitecSdk.isLoggedIn}")
    }
}
