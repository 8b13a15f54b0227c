package com.zenvitec.sdk

import com.zenvitec.booster.external.UserEvent
import com.zenvitec.booster.external.UserEventListener
import com.zenvitec.lib.BuzzLog

/**
 * Registered on BuzzBooster by [ZenvitecSdk.initialize]; logs each user event it reports.
 */
internal class InitBuzzBoosterUserEventListener : UserEventListener {
    override fun onUserEvent(userEvent: UserEvent) {
        BuzzLog.d(TAG, "BuzzBooster user event: ${userEvent.name}, userId: ${userEvent.userId}")
    }

    private companion object {
        const val TAG = "ZenvitecSdk"
    }
}
