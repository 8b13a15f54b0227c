/*
 * Pairs a manifest permission with whether the user granted it.
 */
package com.zenvitec.permission

data class PermissionResult(val manifestPermission: String, val grantStatus: GrantStatus)
