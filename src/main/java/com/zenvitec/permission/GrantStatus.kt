package com.zenvitec.permission

/**
 * The answer to a permission request: GRANTED, or DENIED when the user refuses.
 */
enum class GrantStatus {
    GRANTED, DENIED
}
