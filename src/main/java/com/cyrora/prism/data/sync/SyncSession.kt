/*
 * Holds the tokens, expiry time, user id and email of one signed-in session.
 */
package com.cyrora.prism.data.sync

data class SyncSession(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
    val userId: String,
    val email: String,
)
