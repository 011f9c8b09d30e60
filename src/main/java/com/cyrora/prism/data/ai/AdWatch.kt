package com.cyrora.prism.data.ai

import android.content.Context
import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.repo.SegmentRepository
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptQueue
import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.data.transcript.engine.SpeechEngine
import com.cyrora.prism.data.transcript.engine.TranscriptEngineWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Looks for ads in an episode's transcript when AI ad skipping is enabled.
 *
 * Videos that already have SponsorBlock segments are skipped. Otherwise the existing transcript is scanned,
 * or, if there is none, one is rendered from the downloaded audio with the speech engine and scanned as it arrives.
 */
@Singleton
class AdWatch @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    private val settings: SettingsRepository,
    private val transcripts: TranscriptRepository,
    private val segments: SegmentRepository,
    private val engine: SpeechEngine,
    private val finder: AdFinder,
    private val insights: Provider<AiInsights>,
    private val queue: Provider<TranscriptQueue>,
) {
    suspend fun watch(episodeId: String, timeline: String) {
        if (!settings.settings.first().aiAdSkip) return

        // An unknown episode is ignored without logging.
        val episode = db.episodes().getWithShow(episodeId) ?: return
        val videoId = episode.episode.youtubeVideoId

        // SponsorBlock segments already cover this video.
        if (timeline == "YOUTUBE" && videoId != null && segments.segments(videoId).isNotEmpty()) {
            Log.i(TAG, "$episodeId: SponsorBlock has it")
            return
        }

        // Insights are requested before the finished check, so they are asked for even when the
        // finder has nothing left to scan.
        insights.get().request(episodeId)

        // The finder has already scanned this episode to the end.
        if (finder.finished(episodeId)) return

        // A failed read counts as no transcript, so it falls through to rendering; so does a
        // transcript with no lines. A transcript with lines of another timeline ends the watch
        // without rendering.
        val provided = runCatching { transcripts.transcript(episodeId) }.getOrNull()
        Log.i(TAG, "$episodeId on $timeline: transcript ${provided?.timeline ?: "none"} (${provided?.lines?.size ?: 0} lines)")
        if (provided != null && provided.lines.isNotEmpty()) {
            // Only a transcript of the timeline being played is scanned.
            if (provided.timeline == timeline) look(episodeId, timeline, provided.lines, complete = true)
            return
        }

        // No transcript to read: render one from the downloaded audio, if a speech engine is installed.
        val files = episode.episode
        // Only a download in state 3 whose file is still on disk is transcribed.
        if (engine.installed == null || files.downloadState != 3 ||
            files.localPath == null || !File(files.localPath).exists()
        ) return
        // The download has to be of the timeline being played.
        if (files.downloadSource != timeline) return

        Log.i(TAG, "Transcribing $episodeId ahead of the playhead to look for ads")
        // Stop the background transcription pass while this one runs.
        TranscriptEngineWorker.pause(context)
        try {
            // Chunks are scanned as they arrive, marked incomplete; the full stored transcript is
            // scanned again afterwards as complete.
            engine.transcribe(episodeId) { lines -> look(episodeId, timeline, lines, complete = false) }
            // Returning here still runs the finally block, releasing the engine.
            val rendered = transcripts.transcript(episodeId) ?: return
            // A transcription that wrote nothing, or one of another timeline, is not scanned.
            if (rendered.lines.isNotEmpty() && rendered.timeline == timeline) look(episodeId, timeline, rendered.lines, complete = true)
        } finally {
            // Free the engine and refresh the queue even when cancelled.
            withContext(NonCancellable) {
                engine.release()
                // A refresh failure is swallowed so it cannot replace an exception already leaving
                // the try block.
                runCatching { queue.get().refresh() }
            }
        }
    }

    /** [complete] tells the finder whether [lines] is the whole transcript or a chunk still being rendered. */
    private suspend fun look(id: String, timeline: String, lines: List<TranscriptLine>, complete: Boolean) {
        finder.scanLines(id, timeline, lines, complete)
    }

    private companion object {
        const val TAG = "AdWatch"
    }
}
