package com.moloco.sdk.internal.services.usertracker

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * UserIdManager is responsible for handling user id.
 * It should have only single instance because its lock is used to grant thread safety to the [getId] and [clearId] methods.
 */
internal class UserIdManager(
    private val idGenerator: IdGenerator,
    private val idRepository: IdRepository
) : UserIdProvider {

    /**
     * One lock guards both methods, so a clear cannot land between another caller's read and save
     * of the id.
     */
    private val mutex = Mutex()

    /** Provide userId to the user, if not exists, creates it  */
    override suspend fun getId(): String = mutex.withLock {
        var id: String? = idRepository.getId()

        if (id == null) {
            id = idGenerator.generateId()
            idRepository.saveId(id)
        }

        id
    }

    /** Clears user id, if exists.  */
    override suspend fun clearId() = mutex.withLock {
        idRepository.clearId()
    }
}
