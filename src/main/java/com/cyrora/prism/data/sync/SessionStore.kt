package com.cyrora.prism.data.sync

/**
 * Holds at most one SyncSession; load() gives null when none exists.
 */
interface SessionStore {
    fun load(): SyncSession?

    /** null clears the session. */
    fun save(session: SyncSession?)
}
