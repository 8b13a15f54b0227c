// Stand-in for the benefit SDK's session callback: the answer of a profile update.
package com.zenvitec.buzzad.benefit.core.auth

interface SessionReadyListenerInternal {
    fun onSuccess(authToken: String)
    fun onFailure(throwable: Throwable)
    fun loggedOut()
}
