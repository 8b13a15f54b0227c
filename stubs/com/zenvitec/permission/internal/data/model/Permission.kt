// Stand-in for the benefit SDK's permission module: one runtime permission and its grant state.
package com.zenvitec.permission.internal.data.model

import android.content.Context
import android.content.pm.PackageManager

class Permission(private val manifestPermission: String) {
    fun getManifestPermission() = manifestPermission

    fun isNeedToRequestPermission(context: Context) =
        context.checkSelfPermission(manifestPermission) != PackageManager.PERMISSION_GRANTED
}
