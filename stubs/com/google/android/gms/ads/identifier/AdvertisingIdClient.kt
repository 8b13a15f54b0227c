// Stand-in for Google Play Services' AdvertisingIdClient (ads identifier): the device's
// advertising id is a random UUID made on first use and kept in the app's preferences.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

class AdvertisingIdClient {
    class Info(val id: String?)

    companion object {
        private const val PREF_NAME = "ads_identifier_stand_in"

        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info {
            val preference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val id = preference.getString("id", null)
                ?: UUID.randomUUID().toString().also { preference.edit().putString("id", it).apply() }
            return Info(id)
        }
    }
}
