/*
 * Tells JavaScript which package installed an app. The bridged getInstallerPackageName looks up
 * any package by name, and getCurrentAppInstaller hands it this app's own package. The three store
 * checks instead use the private overload, which always reads this app's installer through the
 * deprecated call and compares it with fixed package names. Both paths turn a null or empty
 * installer into "UNKNOWN_INSTALLER".
 */
package com.fenvofen.caveduckaos

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class PackageManagerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "PackageManager"
    }

    /**
     * Never returns null or empty. Unlike the bridged overload it has no API-level branch, so on
     * API 30 and later it can differ from what getCurrentAppInstaller reports.
     */
    private fun getInstallerPackageName(context: Context?): String {
        if (context == null) return "UNKNOWN_INSTALLER"

        val appContext = context.applicationContext
        val packageName = appContext.packageName
        val pm = appContext.packageManager

        val installer: String? = pm.getInstallerPackageName(packageName)
        return if (!TextUtils.isEmpty(installer)) installer ?: "UNKNOWN_INSTALLER" else "UNKNOWN_INSTALLER"
    }

    @ReactMethod
    fun getInstallerPackageName(packageName: String, promise: Promise) {
        try {
            val pm = reactApplicationContext.packageManager
            // On API 30 and later this reports the package that initiated the install rather than
            // the installer.
            val installer: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(packageName).initiatingPackageName
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(packageName)
            }
            promise.resolve(if (!TextUtils.isEmpty(installer)) installer else "UNKNOWN_INSTALLER")
        } catch (e: Exception) {
            // An unknown package name makes either lookup throw, so the promise is rejected rather
            // than resolved with UNKNOWN_INSTALLER.
            promise.reject("PACKAGE_MANAGER_ERROR", "Failed to get installer package name", e)
        }
    }

    @ReactMethod
    fun getCurrentAppInstaller(promise: Promise) {
        try {
            // 자신의 설치자를 조회
            val currentPackage = reactApplicationContext.packageName
            // The call settles the promise and catches its own errors, so this catch only sees a
            // failure reading packageName.
            getInstallerPackageName(currentPackage, promise)
        } catch (e: Exception) {
            promise.reject("PACKAGE_MANAGER_ERROR", "Failed to get current app installer", e)
        }
    }

    @ReactMethod
    fun isOneStoreInstaller(promise: Promise) {
        try {
            val installer = getInstallerPackageName(reactApplicationContext)
            // Matching is exact string equality; UNKNOWN_INSTALLER is in no list, so an unknown
            // installer yields false.
            val oneStoreInstallers = listOf(
                "com.skt.skaf.A000Z00040",
                "com.kt.olleh.storefront",
                "com.lguplus.appstore",
                "com.onestorecorp.gaa.storeapp",
                "com.dti.folderlauncher"
            )
            val isOneStore = oneStoreInstallers.contains(installer)
            promise.resolve(isOneStore)
        } catch (e: Exception) {
            promise.reject("PACKAGE_MANAGER_ERROR", "Failed to check OneStore installer", e)
        }
    }

    @ReactMethod
    fun isGooglePlayInstaller(promise: Promise) {
        try {
            val installer = getInstallerPackageName(reactApplicationContext)
            val isGooglePlay = installer == "com.android.vending"
            promise.resolve(isGooglePlay)
        } catch (e: Exception) {
            promise.reject("PACKAGE_MANAGER_ERROR", "Failed to check Google Play installer", e)
        }
    }

    @ReactMethod
    fun getInstallerInfo(promise: Promise) {
        try {
            val installer = getInstallerPackageName(reactApplicationContext)
            val map = Arguments.createMap()
            map.putString("installerPackageName", installer)

            // Same list as in isOneStoreInstaller; both must change together to keep the two
            // answers consistent.
            val isOneStore = listOf(
                "com.skt.skaf.A000Z00040",
                "com.kt.olleh.storefront",
                "com.lguplus.appstore",
                "com.onestorecorp.gaa.storeapp",
                "com.dti.folderlauncher"
            ).contains(installer)

            val isGooglePlay = installer == "com.android.vending"
            val isUnknown = installer == "UNKNOWN_INSTALLER"
            map.putBoolean("isOneStore", isOneStore)
            map.putBoolean("isGooglePlay", isGooglePlay)
            map.putBoolean("isUnknown", isUnknown)
            // Only one flag can be true since installer is one string: for example,
            // com.android.vending gives isGooglePlay true and storeName GOOGLE_PLAY, while an
            // installer matching nothing gives OTHER.
            map.putString("storeName", when {
                isOneStore -> "ONE_STORE"
                isGooglePlay -> "GOOGLE_PLAY"
                isUnknown -> "UNKNOWN"
                else -> "OTHER"
            })
            promise.resolve(map)
        } catch (e: Exception) {
            promise.reject("PACKAGE_MANAGER_ERROR", "Failed to get installer info", e)
        }
    }
}
