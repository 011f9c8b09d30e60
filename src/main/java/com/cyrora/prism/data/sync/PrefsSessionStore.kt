/*
 * Persists a SyncSession as five keys in the private "sync_session" SharedPreferences file for
 * SessionStore; save writes or wipes them, and load rebuilds the session.
 */
package com.cyrora.prism.data.sync

import android.content.Context
import android.content.SharedPreferences

class PrefsSessionStore(context: Context) : SessionStore {

    private val prefs: SharedPreferences = context.getSharedPreferences("sync_session", Context.MODE_PRIVATE)

    override fun load(): SyncSession? {
        // A session comes back only when access, refresh and user are all stored; a missing expiry
        // reads as 0 and a missing email as empty.
        val access = prefs.getString("access", null) ?: return null
        val refresh = prefs.getString("refresh", null) ?: return null
        val expires = prefs.getLong("expires", 0L)
        val user = prefs.getString("user", null) ?: return null
        val email = prefs.getString("email", "") ?: ""
        return SyncSession(access, refresh, expires, user, email)
    }

    override fun save(session: SyncSession?) {
        prefs.edit().apply {
            if (session == null) {
                // Null wipes every key in this file.
                clear()
            } else {
                putString("access", session.accessToken)
                putString("refresh", session.refreshToken)
                putLong("expires", session.expiresAt)
                putString("user", session.userId)
                putString("email", session.email)
            }
        }.apply()
    }
}
