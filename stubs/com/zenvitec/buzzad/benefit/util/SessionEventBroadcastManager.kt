// Stand-in for the benefit SDK's session-ready broadcasts: receivers registered here get an
// ACTION_SESSION_READY intent on the main thread each time a session is made, and at once when they
// register while a user with an id is already signed in.
package com.zenvitec.buzzad.benefit.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.zenvitec.buzzad.benefit.core.models.UserProfileInternal

object SessionEventBroadcastManager {
    const val ACTION_SESSION_READY = "com.zenvitec.buzzad.benefit.SESSION_READY"
    const val EXTRA_USER_ID = "userId"

    private val receivers = mutableMapOf<BroadcastReceiver, Context>()

    @JvmStatic
    fun registerSessionReadyBroadcastReceiver(context: Context, receiver: BroadcastReceiver, userProfile: UserProfileInternal?) {
        synchronized(receivers) { receivers[receiver] = context }
        if (!userProfile?.userId.isNullOrEmpty()) deliver(receiver, context, userProfile!!)
    }

    @JvmStatic
    fun unregisterSessionReadyBroadcastReceiver(receiver: BroadcastReceiver) {
        synchronized(receivers) { receivers.remove(receiver) }
    }

    fun sendSessionReady(userProfile: UserProfileInternal) {
        synchronized(receivers) { receivers.toMap() }.forEach { (receiver, receiverContext) ->
            deliver(receiver, receiverContext, userProfile)
        }
    }

    private fun deliver(receiver: BroadcastReceiver, context: Context, userProfile: UserProfileInternal) {
        val intent = Intent(ACTION_SESSION_READY).setPackage(context.packageName).putExtra(EXTRA_USER_ID, userProfile.userId)
        Handler(Looper.getMainLooper()).post { receiver.onReceive(context, intent) }
    }
}
