/*
 * Applies one pulled episode play-state row to the local database, parking it when no local
 * episode row exists so applyParked can retry later. It returns true on every path, so pullRows
 * keeps advancing its cursor.
 */
package com.cyrora.prism.data.sync

import com.cyrora.prism.data.db.SyncDao
import com.cyrora.prism.data.db.SyncParkedEntity
import org.json.JSONObject

internal suspend fun applyPulledEpisode(dao: SyncDao, episode: JSONObject): Boolean {
    val id = episode.getString("episode_id"); val at = episode.getLong("updated_at")
    // A blank value or the literal text "null" both become a null video id.
    val ytId = episode.optString("youtube_video_id").takeIf { it.isNotBlank() && it != "null" }
    val pos = episode.optInt("position_sec"); val played = episode.optBoolean("played")
    if (dao.applyEpisode(id, pos, played, ytId, at) != 0) return true
    // Nothing was updated and the episode is unknown locally: park it for later.
    if (dao.episodeSyncAt(id) == null) {
        val showId = episode.optString("show_id")
        dao.park(SyncParkedEntity(id, showId, pos, played, ytId, at))
    }
    return true
}
