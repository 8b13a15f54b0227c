package com.moloco.sdk.internal.services.usertracker

/** Gives the user id, made once and kept until cleared. */
internal interface UserIdProvider {
    suspend fun getId(): String
    suspend fun clearId()
}
