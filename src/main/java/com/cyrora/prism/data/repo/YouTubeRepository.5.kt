package com.cyrora.prism.data.repo

import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class YouTubeRepository @Inject constructor(
    private val db: PrismDatabase
) {

    private companion object

    suspend fun checkBeforeDownload(episodeId: String) {
        // Unknown episodes are silently ignored.
        val row = db.episodes().getWithShow(episodeId) ?: return
        val ep = row.episode
        // An episode that already has a video ID or is locked is left untouched.
        if (ep.youtubeVideoId != null || ep.youtubeLocked) return
        // Skip episodes that were checked within the last hour
        if (ep.youtubeCheckedAt > 0 &&
            System.currentTimeMillis() - ep.youtubeCheckedAt < 60L * 60 * 1000) return
        db.episodes().setYouTubeMatch(ep.id, null, 0L)
        // Errors from matchShow are only logged and never reach the caller.
        try {
            matchShow(row.show.id)
        } catch (e: Throwable) {
            Log.w("YouTubeRepo", "Check before download failed", e)
        }
    }

}
