/*
 * Keeps the SDK's fee rate and selected mediation platform in private shared preferences in
 * device-protected storage, so they can be read before the user unlocks the device.
 */
package droom.daro.core.data.preference

import android.content.Context
import androidx.core.content.edit

class DaroCorePreference(context: Context) {

    /**
     * Each construction first moves any same-named preferences from the caller's regular storage.
     */
    private val preference = context.applicationContext.createDeviceProtectedStorageContext().also {
        // Migrate shared preferences to device protected storage
        it.moveSharedPreferencesFrom(context, PREF_NAME)
    }.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    var feeRate: Float
        get() = preference.getFloat(KEY_FEE_RATE, 0f)
        set(value) = preference.edit {
            putFloat(KEY_FEE_RATE, value)
        }
    val selectedAdapter: String?
        get() = preference.getString(KEY_MEDIATION_PLATFORM, null)

    fun setSelectedAdapter(value: String) {
        preference.edit {
            putString(KEY_MEDIATION_PLATFORM, value)
        }
    }

    companion object {
        private const val PREF_NAME = "DARO_SDK_PREF"
        private const val KEY_FEE_RATE = "fee_rate"
        private const val KEY_MEDIATION_PLATFORM = "mediation_platform"
    }

}
