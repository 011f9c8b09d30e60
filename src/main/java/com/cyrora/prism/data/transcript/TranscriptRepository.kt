package com.cyrora.prism.data.transcript

import android.content.Context
import android.util.Log
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.source.youtube.YtCaptionTrack
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class TranscriptRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    private val yt: YouTubeClient,
    private val http: OkHttpClient,
) {

    /** Emits an episode id whenever a transcript for it has been fetched or saved. */
    private val _changed = MutableSharedFlow<String>(extraBufferCapacity = 32)
    val changed: SharedFlow<String> = _changed

    /** Transcript folder under filesDir; created on each access if missing. */
    private val dir: File
        get() = File(context.filesDir, "transcripts").apply { mkdirs() }

    private enum class Kind { RSS, YOUTUBE }

    // ── automatic generation failure count per episode, kept in an .auto file ──

    suspend fun autoFailures(episodeId: String): Int = withContext(Dispatchers.IO) {
        File(dir, "$episodeId.auto").takeIf { it.exists() }?.readText()?.trim()?.toIntOrNull() ?: 0
    }

    suspend fun noteAutoFailure(episodeId: String) = withContext(Dispatchers.IO) {
        runCatching { File(dir, "$episodeId.auto").writeText(((autoFailures(episodeId)) + 1).toString()) }
    }

    // ── public read ───────────────────────────────────────────────

    /**
     * Resolves the transcript to show. A cached generated transcript wins when it belongs to the
     * audio now in use; otherwise the RSS filing and YouTube captions are tried, in the order that
     * fits the audio source, and the generated transcript is the fallback.
     */
    suspend fun transcript(episodeId: String): Transcript? {
        val ews = db.episodes().getWithShow(episodeId) ?: return null
        // Effective audio source: downloadSource counts only when the episode is actually downloaded.
        val isYt = ews.episode.resolvedSource == "YOUTUBE" ||
            (ews.show.sourcePref == "YOUTUBE" && ews.episode.youtubeVideoId != null)
        val downloaded = ews.episode.downloadState == 3 &&
            ews.episode.localPath != null
        val dlSource = if (downloaded) ews.episode.downloadSource else if (isYt) "YOUTUBE" else ""
        // A generated transcript with masked lines, or one timed to a different downloaded file, is
        // discarded. One without an audio stamp is kept.
        val generated = readCache(generatedFile(episodeId))?.takeIf { it.lines.isNotEmpty() }
            ?.let { cached ->
                cached.takeIf {
                    !(it.source == TranscriptSource.GENERATED && it.lines.any { l -> MASKED.containsMatchIn(l.text) })
                }
                    ?.takeIf { !downloaded || it.audio == null || it.audio == ews.episode.downloadSource }
                    ?: run {
                        withContext(Dispatchers.IO) { generatedFile(episodeId).delete() }
                        null
                    }
            }
        if (generated != null && (generated.audio == null || generated.audio == dlSource)) return generated
        val order = if (dlSource == "YOUTUBE") listOf(Kind.YOUTUBE, Kind.RSS) else listOf(Kind.RSS, Kind.YOUTUBE)
        val filed = order.firstNotNullOfOrNull { load(ews, it) }
        return filed ?: generated
    }

    private suspend fun load(ews: EpisodeWithShow, kind: Kind): Transcript? {
        val e = ews.episode
        val file = File(dir, "${e.id}.${kind.name.lowercase()}" + "")
        readCache(file)?.let { return it.takeIf { t -> t.lines.isNotEmpty() } }
        val result = runCatching {
            when (kind) {
                Kind.RSS -> e.transcriptUrl?.let { Transcript(TranscriptParsers.parse(get(it)), TranscriptSource.RSS) }
                Kind.YOUTUBE -> e.youtubeVideoId?.let { youtube(it) }
            }
        }.onFailure { Log.w(TAG, "Transcript ($kind) failed for ${e.id}", it) }
        // Only a definitive answer gets cached. A failed check caches nothing, so it is retried later.
        if (result.isSuccess) writeCache(file, result.getOrNull())
        return result.getOrNull()?.takeIf { it.lines.isNotEmpty() }?.also { _changed.tryEmit(e.id) }
    }

    /** Fetches the captions of a YouTube video directly, without the cache. */
    suspend fun youtubeCaptions(videoId: String): List<TranscriptLine> =
        youtube(videoId)?.lines.orEmpty()

    private suspend fun youtube(videoId: String): Transcript? {
        val stream = yt.stream(videoId)
        val track = pick(stream.captions) ?: return null
        val source = if (track.autoGenerated) TranscriptSource.YOUTUBE_AUTO else TranscriptSource.YOUTUBE
        for (fmt in listOf("", "")) {
            val url = track.url.replace(Regex(""), "") + "" + fmt
            val lines = runCatching { TranscriptParsers.parse(yt.fetchText(url)) }.getOrElse { if (it is IOException) throw it else emptyList() }
            if (lines.isNotEmpty()) return Transcript(lines, source)
        }
        return null
    }

    /** Prefers matching-language tracks, and among each group a manual track over an automatic one. */
    private fun pick(tracks: List<YtCaptionTrack>): YtCaptionTrack? {
        val preferred = tracks.filter { it.languageTag.startsWith("") }
        return preferred.firstOrNull { !it.autoGenerated } ?: preferred.firstOrNull()
            ?: tracks.firstOrNull { !it.autoGenerated } ?: tracks.firstOrNull()
    }

    private suspend fun get(url: String): String = withContext(Dispatchers.IO) {
        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body?.string().orEmpty()
        }
    }

    /** Files of the generated transcript and of its resume state. */
    private fun generatedFile(episodeId: String) = File(dir, "$episodeId.generated.v1")
    private fun partialFile(episodeId: String) = File(dir, "$episodeId.generated.partial")

    /** Saves a completed generation and drops the resume file; [transcript] resolves it from then on. */
    suspend fun saveGenerated(episodeId: String, audio: String, lines: List<TranscriptLine>,
        source: TranscriptSource = TranscriptSource.GENERATED) {
        writeCache(generatedFile(episodeId), Transcript(lines, source, audio))
        withContext(Dispatchers.IO) { partialFile(episodeId).delete() } // promoted; the resume file is spent
        _changed.tryEmit(episodeId)
    }

    /**
     * The resume file: the lines already done and the ms to resume at, or null when there is no
     * file, it belongs to different audio, its header is malformed, or it holds masked lines.
     */
    suspend fun readPartial(episodeId: String, audio: String): PartialTranscript? = withContext(Dispatchers.IO) {
        val lines = partialFile(episodeId).takeIf { it.exists() }?.readLines() ?: return@withContext null
        val head = lines.firstOrNull()?.split('\t') ?: return@withContext null
        if (head.getOrNull(1) != audio) return@withContext null
        val nextMs = head.getOrNull(2)?.toLongOrNull() ?: return@withContext null
        val body = lines.drop(1).mapNotNull { parseLine(it) }
        if (body.any { MASKED.containsMatchIn(it.text) }) return@withContext null // a mask can't be resumed
        PartialTranscript(body, nextMs)
    }

    /** Rewrites the resume file in full: a header with the audio and the resume position, then every line. */
    suspend fun writePartial(episodeId: String, audio: String, lines: List<TranscriptLine>, nextMs: Long): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                partialFile(episodeId).bufferedWriter().use { w ->
                    w.write("partial\t$audio\t$nextMs\n")
                    lines.forEach { w.write(formatLine(it)) }
                }
            }
        }

    data class Hit(val episodeId: String, val startMs: Long, val text: String, val ai: Boolean = false)

    /** Finds lines containing [query] in the saved transcripts, at most [perEpisode] per file and [limit] in all. */
    suspend fun search(query: String, perEpisode: Int = 4, limit: Int = 200): List<Hit> = withContext(Dispatchers.IO) {
        val q = query.trim()
        if (q.isEmpty()) return@withContext emptyList()
        val hits = ArrayList<Hit>()
        for (f in dir.listFiles().orEmpty()) {
            if (hits.size >= limit) break
            val suffix = SUFFIXES.firstOrNull { f.name.endsWith(it) } ?: continue
            val t = readCache(f) ?: continue
            val ai = t.source == TranscriptSource.GENERATED
            t.lines.filter { it.text.contains(q, ignoreCase = true) }.take(perEpisode).forEach {
                hits += Hit(f.name.removeSuffix(suffix), it.startMs, it.text, ai)
            }
        }
        hits.take(limit)
    }

    /** Distinct episodes with a saved transcript on disk. */
    suspend fun savedCount(): Int = withContext(Dispatchers.IO) {
        dir.listFiles()
            ?.mapNotNull { f -> SUFFIXES.firstOrNull { f.name.endsWith(it) }?.let { f.name.removeSuffix(it) } }
            ?.filter { File(dir, "$it.generated.v1").exists() || File(dir, it + "").let { f -> f.exists() && f.length() > 20 } || File(dir, "$it.youtube.v2").let { f -> f.exists() && f.length() > 20 } }
            ?.toSet()?.size ?: 0
    }

    // ── cache files: a header line, then one tab-separated line per transcript line ──

    private suspend fun readCache(file: File): Transcript? = withContext(Dispatchers.IO) {
        if (!file.exists()) return@withContext null
        val rows = file.readLines()
        val head = rows.firstOrNull()?.split('\t') ?: return@withContext null
        if (head.getOrNull(0)?.toIntOrNull() != CACHE_VERSION) return@withContext null
        val source = head.getOrNull(1)?.let { name -> runCatching { TranscriptSource.valueOf(name) }.getOrNull() }
        if (source == null) {
            // A cached absence holds only for NONE_TTL; after that the source is checked again.
            return@withContext if (System.currentTimeMillis() - file.lastModified() < NONE_TTL) {
                Transcript(emptyList(), TranscriptSource.RSS)
            } else {
                null
            }
        }
        Transcript(rows.drop(1).mapNotNull { parseLine(it) }, source, head.getOrNull(2)?.takeIf { it.isNotEmpty() })
    }

    private suspend fun writeCache(file: File, t: Transcript?): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            file.bufferedWriter().use { w ->
                if (t == null) {
                    w.write("$CACHE_VERSION\tnone\n")
                } else {
                    w.write("$CACHE_VERSION\t${t.source.name}\t${t.audio.orEmpty()}\n")
                    t.lines.forEach { w.write(formatLine(it)) }
                }
            }
        }
    }

    private fun parseLine(l: String): TranscriptLine? {
        val p = l.split('\t', limit = 4)
        if (p.size < 4) return null
        return TranscriptLine(p[0].toLong(), p[1].toLong(), p[3], p[2].takeIf(String::isNotBlank))
    }

    private fun formatLine(l: TranscriptLine): String =
        "${l.startMs}\t${l.endMs}\t${l.speaker.orEmpty().replace('\t', ' ')}\t${l.text.replace('\t', ' ').replace('\n', ' ')}\n"

    private companion object {
        const val CACHE_VERSION = 2
        const val NONE_TTL = 259_200_000L
        const val TAG = "Transcripts"
        private val MASKED = Regex("")
        val SUFFIXES = listOf(".generated.v1", "", ".youtube.v2")
    }
}
