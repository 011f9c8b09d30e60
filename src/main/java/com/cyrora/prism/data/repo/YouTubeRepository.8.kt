package com.cyrora.prism.data.repo

import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class YouTubeRepository @Inject constructor(
    private val db: PrismDatabase,
    private val segments: SegmentRepository,
) {

    /** Record the chosen videoId as the locked override for the episode. */
    suspend fun pickVideo(episodeId: String, videoId: String) {
        // An unknown episodeId writes nothing.
        val ep = db.episodes().getWithShow(episodeId) ?: return
        // If another episode in this show already holds this videoId, clear it there first.
        db.episodes().byVideo(ep.episode.showId, videoId)
            .filter { it.id != episodeId }
            .forEach { other ->
                db.episodes().setYouTubeOverride(
                    other.id,
                    videoId = null,
                    locked = other.youtubeLocked,
                    rejectedVideoId = videoId,
                )
            }
        // Runs after the clearing loop, so within the show only this episode ends up holding
        // videoId.
        db.episodes().setYouTubeOverride(
            episodeId,
            videoId,
            locked = true,
            // Keep the previous pick (or previous rejection) as rejected, unless it is the new video.
            rejectedVideoId = ep.episode.youtubeVideoId?.takeIf { it != videoId }
                ?: ep.episode.youtubeRejected?.takeIf { it != videoId },
        )

        // Bump the show's source preference to YOUTUBE only if the user hasn't set one explicitly.
        if (!ep.show.sourcePrefUserSet && ep.show.sourcePref != "YOUTUBE") {
            // userSet = false keeps sourcePrefUserSet false, so this automatic bump never blocks a
            // later explicit choice.
            db.shows().setSourcePref(ep.show.id, "YOUTUBE", userSet = false)
        }

        // The return value is ignored.
        segments.segments(videoId)

        // Re-read the show, whose preference may have just been changed above.
        val fresh = db.shows().get(ep.episode.showId)
        redownloadIfNeeded(ep.episode, fresh?.sourcePref == "YOUTUBE")
    }

    /** Wipe the user's override and re-run matching for the episode's show. */
    suspend fun resetOverride(episodeId: String) {
        val ep = db.episodes().get(episodeId) ?: return
        // Don't seed the "rejected" slot with the video we're unpicking, so auto-pick is
        // free to choose it again.
        db.episodes().setYouTubeOverride(episodeId, videoId = null, locked = false, rejectedVideoId = null, rejectedAt = 0L)
        // A failed re-match is only logged, so the reset stays written and the redownload check
        // still runs.
        runCatching { matchShow(ep.showId) }
            .onFailure { Log.w("YouTubeRepo", "Re-match failed", it) }

        // Re-match may have cached a different videoId on this episode.
        val fresh = db.episodes().get(episodeId) ?: return
        // ep is the snapshot read before the reset; redownload only when re-matching assigned a
        // video and the show prefers YouTube.
        redownloadIfNeeded(ep, fresh.youtubeVideoId != null &&
            db.shows().get(ep.showId)?.sourcePref == "YOUTUBE")
    }

}
