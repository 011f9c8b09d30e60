/*
 * Sends the playback state to the server through an RPC, then asks for an immediate sync whenever
 * playback is not running.
 */
package com.cyrora.prism.data.sync

import org.json.JSONObject

suspend fun pushNowPlaying(
    engine: SyncEngine, isPlaying: Boolean, episodeId: String,
    positionMs: Long, at: Long,
) {
    runCatching {
        engine.api.rpc("push_now_playing", JSONObject()
            .put("p_episode", episodeId)
            .put("p_position_sec", (positionMs / 1000L).toInt())
            .put("p_playing", isPlaying)
            .put("p_device", engine.deviceTag)
            .put("p_changed_at", at))
    } // failures are ignored
    if (!isPlaying) engine.requestSync(0) // after a pause, sync right away
}
