package com.moloco.sdk.internal.services.usertracker

/** Keeps the user id between calls. */
internal interface IdRepository {
    suspend fun getId(): String?
    suspend fun saveId(id: String)
    suspend fun clearId()
}
