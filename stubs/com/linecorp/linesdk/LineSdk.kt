// Stand-in for the LINE SDK's result types: response codes, scopes, the ID token and the error data.
package com.linecorp.linesdk

enum class LineApiResponseCode { SUCCESS, CANCEL, SERVER_ERROR, INTERNAL_ERROR }

class Scope private constructor(val code: String) {
    companion object {
        @JvmField val PROFILE = Scope("profile")
        @JvmField val OPENID_CONNECT = Scope("openid")
        @JvmField val OC_EMAIL = Scope("email")
    }
}

class LineIdToken(val rawString: String)

class LineApiError(val message: String?)
