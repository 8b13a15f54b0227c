/*
 * Turns notification permission requests into RxJava Singles that resolve to a GrantStatus. Each
 * permission string is mapped to a Permission that says whether a request is still needed; when
 * none is, GRANTED is returned at once without starting any screen. Otherwise an activity is
 * started, PermissionActivity for the request or PermissionForwardSettingsActivity for the
 * settings route. The Single then resolves from the first PermissionCompleteEvent that RxBus
 * delivers.
 */
package com.zenvitec.permission

import android.content.Context
import com.zenvitec.lib.rxbus.RxBus
import com.zenvitec.permission.internal.PermissionActivity
import com.zenvitec.permission.internal.PermissionForwardSettingsActivity
import com.zenvitec.permission.internal.PermissionMapper
import com.zenvitec.permission.internal.data.model.Permission
import com.zenvitec.permission.internal.eventbus.PermissionCompleteEvent
import com.safedk.android.utils.Logger
import io.reactivex.Single

class BuzzPermission {
    private val permissionMapper = PermissionMapper()

    fun requestNotificationPermissionIfNeeded(context: Context): Single<GrantStatus> {
        return requestPermission(context, "android.permission.POST_NOTIFICATIONS")
            .flatMap { permissionResult -> Single.just(permissionResult.grantStatus) }
    }

    /**
     * Unlike requestNotificationPermissionIfNeeded, this route opens the forwarding settings
     * screen rather than the permission request screen when the permission is still missing.
     */
    fun startSettingsActivityForNotification(context: Context): Single<GrantStatus> {
        return checkOrRequest(context, "android.permission.POST_NOTIFICATIONS")
            .flatMap { permissionResult -> Single.just(permissionResult.grantStatus) }
    }

    private fun checkOrRequest(context: Context, manifestPermission: String): Single<PermissionResult> {
        return if (permissionMapper.map(manifestPermission).isNeedToRequestPermission(context)) {
            startForwardSettings(context, manifestPermission)
        } else {
            Single.just(PermissionResult(manifestPermission, GrantStatus.GRANTED))
        }
    }

    private fun startForwardSettings(context: Context, manifestPermission: String): Single<PermissionResult> {
        val intent = PermissionForwardSettingsActivity.getIntent(context, manifestPermission)
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        context.startActivity(intent)
        // The event is not matched against manifestPermission; the first result of the first
        // delivered event is taken. firstOrError makes the Single fail if the stream ends before
        // any event arrives.
        return RxBus.register(PermissionCompleteEvent::class.java)
                .map { event -> event.permissionResults.first() }
                .firstOrError()
    }

    private fun requestPermission(context: Context, manifestPermission: String): Single<PermissionResult> {
        return requestPermissions(context, listOf(manifestPermission))
            .flatMap { permissionResults -> Single.just(permissionResults.first()) }
    }

    /**
     * Splits the list by whether a request is still needed. For example, with A already granted
     * and B missing, A goes straight into the results as GRANTED and only B is passed on to
     * requestMissing.
     */
    private fun requestPermissions(context: Context, manifestPermissionList: List<String>): Single<List<PermissionResult>> {
        val permissionList: MutableList<Permission> = mutableListOf()
        val permissionResultList: MutableList<PermissionResult> = mutableListOf()
        permissionMapper.map(manifestPermissionList)
                .forEach {
                    if (it.isNeedToRequestPermission(context)) {
                        permissionList.add(it)
                    } else {
                        permissionResultList.add(PermissionResult(it.getManifestPermission(), GrantStatus.GRANTED))
                    }
                }

        return requestMissing(context, permissionList, permissionResultList)
    }

    /**
     * An empty permissionList starts nothing and returns the pre-granted results. Otherwise the
     * final list is the pre-granted results followed by the event's results, so its order can
     * differ from the input list.
     */
    private fun requestMissing(context: Context, permissionList: List<Permission>, permissionResultList: List<PermissionResult>): Single<List<PermissionResult>> {
        return if (permissionList.isEmpty()) {
            Single.just(permissionResultList)
        } else {
            val manifestPermissions = permissionList.map { it.getManifestPermission() }.toTypedArray()
            val intent = PermissionActivity.getIntent(context, manifestPermissions)
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            context.startActivity(intent)

            RxBus.register(PermissionCompleteEvent::class.java)
                    .map { event -> permissionResultList + event.permissionResults }
                    .firstOrError()
        }
    }

}
