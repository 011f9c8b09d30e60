/*
 * Merges one remote show record into local storage and returns false only when a followed show
 * missing locally cannot be created. Rows whose stored syncAt is already at or past updated_at are
 * skipped, and absent settings fall back to defaults.
 */
package com.cyrora.prism.data.sync

import com.cyrora.prism.data.db.SyncDao

import org.json.JSONObject

suspend fun pullShow(dao: SyncDao, engine: SyncEngine, json: JSONObject): Boolean {
    val showId = json.getString("show_id")
    val updatedAt = json.getLong("updated_at")
    val following = json.optBoolean("following")
    val local = dao.show(showId)

    // Nothing to apply for an unfollowed show that isn't stored locally.
    if (local == null && !following) return true

    // Skip if the local row is already as new or newer.
    if (local != null && local.syncAt >= updatedAt) return true

    // A followed show missing locally: ensure it exists first.
    if (local == null) {
        // Any exception from ensureShow is caught, so the function returns false instead of
        // throwing.
        val ensured = runCatching { engine.podcasts.ensureShow(showId) }
            .isSuccess
        if (!ensured) return false
    }

    // A record without settings still applies, using every default below.
    val s = json.optJSONObject("settings") ?: JSONObject()
    val folder = s.optString("folder")
    // A blank folder, the literal text "null" or an unknown folder sync id all leave the show with
    // no folder.
    val folderId = if (folder.isBlank() || folder == "null") null
                   else dao.folderBySyncId(folder)?.id
    // An explicit JSON null keeps speed null; 1.5 becomes 1.5f.
    val speed = if (s.isNull("speedOverride")) null else s.optDouble("speedOverride").toFloat()
    dao.applyShow(
        showId, following, speed,
        s.optInt("skipIntroSec"), s.optInt("skipOutroSec"),
        s.optBoolean("sponsorBlockEnabled", true),
        s.optInt("autoDownloadCount"),
        s.optBoolean("autoQueueNew", true),
        s.optBoolean("waitForYouTube", false),
        s.optBoolean("notifyNew", false),
        s.optString("sourcePref", "RSS").ifBlank { "RSS" },
        s.optBoolean("sourcePrefUserSet"),
        s.optString("youtubeChannelId").let { id -> if (id.isBlank() || id == "null") null else id },
        s.optString("youtubeChannelName").let { nm -> if (nm.isBlank() || nm == "null") null else nm },
        folderId, updatedAt,
    )
    return true
}
