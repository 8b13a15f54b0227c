/*
 * Checks that UserIdManager asks its generator for an id only once, stores that id in the
 * repository, and makes and stores a new one after clearId. MemoryRepository keeps the id in a
 * plain field so the test can read what was saved.
 */
package com.moloco.sdk.internal.services.usertracker

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class UserIdManagerTest {
    private class MemoryRepository : IdRepository {
        var id: String? = null
        override suspend fun getId() = id
        override suspend fun saveId(id: String) { this.id = id }
        override suspend fun clearId() { id = null }
    }

    @Test
    fun idIsMadeOnceAndMadeAgainAfterClear() = runBlocking {
        var made = 0
        val repository = MemoryRepository()
        val manager = UserIdManager(object : IdGenerator {
            // Each call bumps the counter, so successive ids differ (id-1, then id-2) and made
            // counts the generator calls.
            override fun generateId() = "id-${++made}"
        }, repository)

        val first = manager.getId()
        assertEquals(first, manager.getId())
        assertEquals(first, repository.id)
        assertEquals(1, made)

        manager.clearId()
        val second = manager.getId()
        assertNotEquals(first, second)
        assertEquals(second, repository.id)
    }
}
