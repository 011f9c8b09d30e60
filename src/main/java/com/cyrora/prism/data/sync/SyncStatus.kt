/*
 * Sync state for the UI; the user counts as signed in exactly when email is non-null.
 */
package com.cyrora.prism.data.sync

data class SyncStatus(
    val email: String? = null,      // null when signed out
    val syncing: Boolean = false,
    val lastSyncedAt: Long = 0L,
    val error: String? = null,
) {
    val signedIn: Boolean get() = email != null
}
