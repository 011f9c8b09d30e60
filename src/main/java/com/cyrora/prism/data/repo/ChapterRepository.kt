package com.cyrora.prism.data.repo

import android.content.Context
import android.util.Log
import com.cyrora.prism.data.ai.AiInsights
import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.transcript.TranscriptChapters
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

/**
 * The chapters shown for an episode:
 *
 *  - shows preferring YOUTUBE with a video id take the video's published chapters
 *    (cached on disk per video);
 *  - other shows take the feed's chapters from [PodcastRepository.chapters];
 *  - when neither yields chapters, they are cut from the stored transcript by
 *    [TranscriptChapters], optionally titled by the AI.
 */
@Singleton
class ChapterRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val db: PrismDatabase,
    private val podcasts: PodcastRepository,
    private val yt: YouTubeClient,
    private val transcripts: TranscriptRepository,
    private val ai: AiInsights,
    private val settings: SettingsRepository,
) {
    private val dir = File(context.filesDir, "chapters")

    /** A transcript-derived cut, with the lines its titles were read from. */
    class Auto(val timeline: String, val chapters: List<Chapter>, val lines: List<TranscriptLine>)

    /** Null unless the chapters are cut from the transcript. */
    suspend fun autoChapters(episodeId: String): Auto? =
        (resolve(episodeId) as? Resolved.Made)?.auto

    /** Picks the chapter source, without the AI titling pass. */
    private suspend fun resolve(episodeId: String): Resolved? {
        val row = db.episodes().getWithShow(episodeId) ?: return null
        val ytid = row.episode.youtubeVideoId
        val ytPref = row.show.sourcePref == "YOUTUBE" && ytid != null
        if (ytPref) {
            // Non-null here because ytPref requires ytid.
            val yt = youtubeChapters(ytid!!)
            // A single YouTube chapter doesn't count. For these shows the fallback is the
            // transcript, never the feed's chapters.
            if (yt.size >= 2) return Resolved.Published(yt)
            return fromTranscript(episodeId, "YOUTUBE")?.let(Resolved::Made)
        }
        val feed = podcasts.chapters(episodeId)
        if (feed.isNotEmpty()) return Resolved.Published(feed)
        return fromTranscript(episodeId, "RSS")?.let(Resolved::Made)
    }

    private sealed interface Resolved {
        class Published(val chapters: List<Chapter>) : Resolved
        class Made(val auto: Auto) : Resolved
    }

    /**
     * The user-facing cut: published chapters as they are; transcript cuts get AI
     * titles when the setting is on. When the AI has no titles yet, a request is
     * queued and the untitled cuts are shown.
     */
    suspend fun chapters(episodeId: String): List<Chapter> {
        val auto = when (val resolved = resolve(episodeId) ?: return emptyList()) {
            is Resolved.Published -> return resolved.chapters
            is Resolved.Made -> resolved.auto
        }
        // Zero or one cut is returned untitled, with no AI request.
        if (auto.chapters.size < 2) return auto.chapters
        val settings = settings.settings.first()
        if (!settings.aiChapters) return auto.chapters
        return ai.titled(episodeId, auto.timeline, auto.chapters)
            ?: run {
                // The request is queued and the untitled cuts are shown now. A later call can pick
                // up the titles once they exist.
                ai.request(episodeId)
                auto.chapters
            }
    }

    private val made = ConcurrentHashMap<String, Auto>()

    private suspend fun fromTranscript(episodeId: String, timeline: String): Auto? {
        // A transcript that fails to load is treated the same as having no transcript.
        val t = runCatching { transcripts.transcript(episodeId) }.getOrNull()
            ?: return null
        // Without audio, a transcript from another timeline doesn't count.
        if (t.audio == null && t.timeline != timeline) return null
        // The line count is part of the key, so a transcript that has grown since the last cut is
        // cut again rather than served from this cache.
        val key = "$episodeId|${t.timeline}|${t.lines.size}"
        made[key]?.let { return it }
        // Cutting runs on Default, off the caller's thread.
        val chapters = withContext(Dispatchers.Default) {
            TranscriptChapters.make(t.lines)
        }
        return Auto(t.timeline, chapters, t.lines).also { made[key] = it }
    }

    // Cached on disk per video; a failed fetch is not cached.
    private suspend fun youtubeChapters(videoId: String): List<Chapter> =
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            val file = File(dir, "$videoId.yt")
            // A fetch that succeeded with no chapters writes an empty file, so it is read back as
            // empty and not fetched again.
            if (file.exists()) return@withContext decode(file.readText())
            val result = runCatching { yt.stream(videoId).chapters }
                .onFailure { Log.w(TAG, "YouTube chapters failed for $videoId", it) }
            result.getOrNull()?.let { file.writeText(encode(it)) }
            result.getOrDefault(emptyList())
        }

    /** `<startSec>\t<title>` per line. */
    private fun encode(list: List<Chapter>) =
        list.joinToString("\n") { "${it.startSec}\t${it.title.replace('\n', ' ')}" }

    private fun decode(text: String): List<Chapter> =
        text.lineSequence().mapNotNull { line ->
            val tab = line.indexOf('\t')
            // Skips lines with no tab or with an empty start field. A start that isn't an integer
            // drops the line, and the title keeps everything after the first tab.
            if (tab <= 0) return@mapNotNull null
            Chapter(line.substring(0, tab).toIntOrNull() ?: return@mapNotNull null,
                line.substring(tab + 1))
        }.toList()

    private companion object {
        private const val TAG = "Chapters"
    }
}
