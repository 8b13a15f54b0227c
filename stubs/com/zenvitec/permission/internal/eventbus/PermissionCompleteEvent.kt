// Stand-in for the benefit SDK's permission module: the event its activities post when they are done.
package com.zenvitec.permission.internal.eventbus

import com.zenvitec.permission.PermissionResult

class PermissionCompleteEvent(val permissionResults: List<PermissionResult>)
