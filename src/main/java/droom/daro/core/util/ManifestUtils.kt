/*
 * Reads one string value from the meta-data block of the app's own manifest.
 */
package droom.daro.core.util

import android.content.Context
import android.content.pm.PackageManager

object ManifestUtils {

    fun getManifestMetaData(context: Context, key: String): String? {
        // Returns null when the manifest has no meta-data or the key is absent.
        return context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString(key)
    }
}
