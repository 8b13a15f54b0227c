package com.moloco.sdk.internal.services.usertracker

/** Makes a new user id. */
internal interface IdGenerator {
    fun generateId(): String
}
