/*
 * Login callback: a failure carries one of three ErrorType values.
 */
package com.zenvitec.sdk

interface ZenvitecSdkLoginListener {
    fun onSuccess()

    fun onFailure(errorType: ErrorType)

    enum class ErrorType {
        NOT_INITIALIZED, INVALID_USER_ID, UNKNOWN
    }
}
