package com.cyrora.prism.data.ai

import android.content.Context
import android.util.Log
import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.repo.ChapterRepository
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptParsers
import com.cyrora.prism.data.transcript.TranscriptRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Summaries and AI chapter titles for downloaded episodes. All on-device.
 */
@Singleton
class AiInsights @Inject constructor(
    @ApplicationContext context: Context,
    private val ai: OnDeviceAi,
    private val db: PrismDatabase,
    internal val transcripts: TranscriptRepository,
    private val chapters: Provider<ChapterRepository>,
    internal val settings: SettingsRepository,
    private val ads: AdFinder,
) {
    private val dir = File(context.filesDir, "")
    private val summaries = ConcurrentHashMap<String, Summary>()
    private val titles = ConcurrentHashMap<String, Pair<String, List<String>>>()
    // Episodes asked for, the most recent request first.
    private val wanted = ArrayDeque<String>()
    internal val wake = Channel<Unit>(Channel.CONFLATED)
    internal val visited = ConcurrentHashMap.newKeySet<String>()

    private val _changed = MutableSharedFlow<String>(extraBufferCapacity = 32)
    val changed: SharedFlow<String> = _changed

    /** The episode being processed right now, so the UI can say what it's doing. */
    private val _working = MutableStateFlow<String?>(null)
    val working: StateFlow<String?> = _working.asStateFlow()

    /** Ask for this episode next. */
    fun request(episodeId: String) {
        synchronized(wanted) {
            wanted.remove(episodeId)
            wanted.addFirst(episodeId)
        }
        visited.remove(episodeId)
        wake.trySend(Unit)
    }

    data class Summary(
        val text: String,
        /** The model that wrote it. */
        val model: String?,
    )

    suspend fun summary(episodeId: String): Summary? {
        summaries[episodeId]?.let { return it }
        return withContext(Dispatchers.IO) {
            val bytes = File(dir, "$episodeId.summary").takeIf { it.exists() } ?: return@withContext null
            // The first line names the model that wrote it.
            val lines = bytes.readLines()
            val header = lines.firstOrNull()?.split(*charArrayOf()) ?: return@withContext null
            if (header.firstOrNull() != "") return@withContext null
            val text = lines.drop(1).joinToString("\n").trim()
            val summary = Summary(text, header.getOrNull(1)?.takeIf { it.isNotBlank() })
            if (summary.text.isEmpty()) return@withContext null
            summaries[episodeId] = summary
            summary
        }
    }

    /** Chapters with AI titles, or null where there are none written for
     * these chapters. The key holds the timeline and the start times, so
     * titles written for other chapters don't match. */
    suspend fun titled(
        episodeId: String,
        timeline: String,
        auto: List<Chapter>,
    ): List<Chapter>? {
        val key = key(timeline, auto)
        val saved = titles[episodeId]
            ?.takeIf { it.first == key }?.second
            ?: withContext(Dispatchers.IO) {
                val lines = File(dir, "$episodeId.chapters").takeIf { it.exists() }
                    ?.readLines() ?: return@withContext null
                if (lines.firstOrNull() != key) return@withContext null
                lines.drop(1).also { titles[episodeId] = key to it }
            }
        if (saved == null || saved.size != auto.size) return null
        return auto.mapIndexed { i, chapter -> chapter.copy(title = saved[i], ai = true) }
    }


    /**
     * Runs until cancelled, working through requested and downloaded
     * episodes one at a time.
     */
    suspend fun run() = coroutineScope {
        val current = ai.status.value
        if (current !is OnDeviceAi.Status.Ready &&
            current !is OnDeviceAi.Status.Unsupported &&
            current !is OnDeviceAi.Status.Downloading
        ) {
            ai.check()
        }
        launch { ai.status.collect { wake.trySend(Unit) } }
        launch { watchSettings(this@AiInsights) }
        launch { watchTranscriptChanges(this@AiInsights) }
        while (true) {
            ai.status.first { isReady(it) }
            val id = next()
            if (id == null) {
                // Nothing left to do. Sleep until someone asks.
                withTimeoutOrNull(10 * 60 * 1000L) { awaitWake(this@AiInsights) }
                continue
            }
            visited += id
            _working.value = id
            try {
                work(id)
            } catch (e: OnDeviceAi.AiUnavailable) {
                Log.i(TAG, "Pausing: ${e.message}")
                visited -= id
                withTimeoutOrNull(5 * 60 * 1000L) { awaitWakeAgain(this@AiInsights) }
            } catch (e: CancellationException) {
                visited -= id
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "Failed for $id", e)
            } finally {
                _working.value = null
            }
        }
    }

    private suspend fun next(): String? {
        val prefs = settings.settings.first()
        if (!prefs.aiSummaries && !prefs.aiChapters && !prefs.aiAdSkip) return null
        // What you asked for first, then downloads.
        synchronized(wanted) { wanted.firstOrNull { it !in visited } }?.let { return it }
        return db.episodes().downloadedIds().firstOrNull { it !in visited }
    }

    private suspend fun work(id: String) {
        val prefs = settings.settings.first()
        val transcript = runCatching { transcripts.transcript(id) }.getOrNull() ?: return
        if (transcript.lines.isEmpty()) return
        if (prefs.aiAdSkip) findAds(id)
        if (prefs.aiChapters) {
            val auto = chapters.get().autoChapters(id)
            // One chapter or none is nothing to title.
            if (auto != null && auto.chapters.size >= 2) {
                if (titled(id, auto.timeline, auto.chapters) == null) {
                    writeTitles(id, auto.timeline, auto.chapters, auto.lines)
                }
            }
        }
        if (!prefs.aiSummaries) return
        if (summary(id) != null) return
        writeSummary(id, transcript.lines)
    }


    /**
     * Scans the episode for ads. For the first EVAL_EPISODES episodes that
     * have SponsorBlock marks, it also logs how well the scan agrees with
     * those marks.
     */
    private suspend fun findAds(id: String) {
        if (ads.finished(id)) return
        ads.scan(id)
        val marks = db.episodes().get(id)?.youtubeVideoId?.let { db.segments().forVideo(it) }
            // Only marks that skip something.
            ?.filter { it.category != "_none" && it.action == "skip" }
            ?: emptyList()
        // Nothing to grade against.
        if (marks.isEmpty()) return
        val evalFile = File(dir, "adeval.count")
        val done = withContext(Dispatchers.IO) { readAdsDoneCount(evalFile) }
        if (done >= EVAL_EPISODES) return

        val found = ads.read(id) ?: return
        // Only a complete scan on the YouTube timeline lines up with the marks.
        if (found.timeline != "YOUTUBE" || !found.complete) return

        val truth = marks
            .filter { it.category == "sponsor" || it.category == "selfpromo" }
            .map { (it.startSec * 1000).toLong() to (it.endSec * 1000).toLong() }
        val guesses = found.ads.map { it.startMs to it.endMs }

        fun overlap(a: List<Pair<Long, Long>>, b: List<Pair<Long, Long>>) =
            a.sumOf { x -> b.sumOf { y -> (minOf(x.second, y.second) - maxOf(x.first, y.first)).coerceAtLeast(0L) } }

        val hit = overlap(guesses, truth)
        val truthMs = truth.sumOf { it.second - it.first }
        val guessMs = guesses.sumOf { it.second - it.first }
        Log.i(
            "AdEval",
            "$id: SponsorBlock ${truth.size}${truthMs / 1000}" +
                "${guesses.size}${guessMs / 1000}s, " +
                "overlap ${hit / 1000}s, " +
                "precision ${if (guessMs > 0) hit * 100 / guessMs else 100}%, " +
                "recall ${if (truthMs > 0) hit * 100 / truthMs else 100}%",
        )
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            evalFile.writeText((done + 1).toString())
        }
    }

    /**
     * How many characters of text fit in one prompt: the model's token
     * limit, less room for the instructions and the answer, at about three
     * characters a token.
     */
    private suspend fun budget(): Int {
        val window = ai.tokenLimit()
        // Room for the prompt's own few lines and the answer's few more.
        val chars = (window - 600).coerceAtLeast(1_000) * 3
        return chars
    }

    private suspend fun writeSummary(id: String, lines: List<TranscriptLine>) {
        val episode = db.episodes().getWithShow(id) ?: return
        val started = System.currentTimeMillis()
        val transcript = lines.joinToString(" ") { TranscriptParsers.plainText(it.text) }
            .replace(Regex(""), " ")
            .trim()
        if (transcript.length < 400) return // too short to summarise
        val budget = budget()

        val chunks = transcript.chunked(budget)

        // Long episodes get notes on each part, then a summary of the notes,
        // so that each prompt fits the model's window.
        val notes = if (chunks.size == 1) listOf(transcript) else buildList {
            chunks.forEachIndexed { i, chunk ->
                val note = ai.generate(
                    "This is part ${i + 1}${chunks.size} of a podcast transcript. " +
                        "In 2 or 3 sentences, say what is discussed in this part. " +
                        "Be specific: name the people, topics and claims. " +
                        "Reply with the sentences only.\n\nTranscript:\n" + chunk,
                    maxOutputTokens = 160,
                )
                if (note != null) add(note)
            }
        }
        if (notes.isEmpty()) return

        // The notes together can still be too long for one prompt, so they
        // are shortened until they fit.
        var collected = notes.joinToString("\n")
        while (collected.length > budget) {
            collected = collected.chunked(budget).mapNotNull { batch ->
                ai.generate(
                    "Shorten these notes on a podcast episode to half their length, " +
                        "keeping the specifics:\n\n" + batch,
                    maxOutputTokens = 200,
                )
            }.joinToString("\n")
        }

        val final = ai.generate(
            "Podcast: ${episode.show.title}\n" +
                "Episode: ${episode.episode.title}\n\n" +
                (if (chunks.size == 1) "Transcript" else "Notes on each part") + ":\n" + collected +
                "\n\nWrite a summary of this episode in 3 to 5 sentences for someone deciding " +
                "whether to listen. Be specific about what is said and who says it. " +
                "Plain sentences, no lists, no headings, and don't begin with \"In this episode\".",
            maxOutputTokens = 400,
        ) ?: return

        val text = clean(final)
        val model = (ai.status.value as? OnDeviceAi.Status.Ready)?.model
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            File(dir, "$id.summary").writeText("${model ?: ""}\n$text\n")
        }
        summaries[id] = Summary(text, model)
        Log.i(TAG, "Summary for $id (${chunks.size} parts) in ${(System.currentTimeMillis() - started) / 1000}")
        _changed.tryEmit(id)
    }

    /**
     * Names each chapter from what is said in it. A section too short to
     * name, or one the model gives no usable title for, keeps the title it
     * had.
     */
    private suspend fun writeTitles(
        id: String,
        timeline: String,
        auto: List<Chapter>,
        lines: List<TranscriptLine>,
    ) {
        val started = System.currentTimeMillis()
        // The prompt is the instruction plus the section.
        val limit = (budget() / 2).coerceAtMost(6_000)
        val names = auto.mapIndexed { i, chapter ->
            val until = auto.getOrNull(i + 1)
                ?.let { it.startSec * 1000L } ?: Long.MAX_VALUE
            val section = lines
                .filter { it.startMs >= chapter.startSec * 1000L && it.startMs < until }
                .joinToString(" ") { TranscriptParsers.plainText(it.text) }
                .replace(Regex(""), " ")
                .trim()
            val text = if (section.length <= limit) section else sample(section, limit)
            (if (text.length >= 80) {
                ai.generate(
                    "This is one section of a podcast transcript. " +
                        "Write a short, specific chapter title for it, 2 to 6 words, " +
                        "the way a YouTube chapter is named. Reply with the title only.\n\nSection:\n" + text,
                    maxOutputTokens = 24,
                    temperature = 0.1f,
                )?.let { cleanTitle(it) }
            } else null) ?: chapter.title
        }
        val key = key(timeline, auto)
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            File(dir, "$id.chapters").writeText(key + "\n" + names.joinToString("\n") + "\n")
        }
        titles[id] = key to names
        Log.i(TAG, "${names.size} chapter titles for $id${(System.currentTimeMillis() - started) / 1000}")
        _changed.tryEmit(id)
    }

    /** Start, middle and end of a section too long for the window. */
    private fun sample(text: String, limit: Int): String {
        val part = limit / 3
        val mid = text.length / 2
        return text.take(part) +
            text.substring(mid - part / 2, mid + part / 2) +
            text.takeLast(part)
    }

    /** Identifies the chapters a set of titles was written for. */
    private fun key(timeline: String, auto: List<Chapter>) =
        timeline + "\t" + auto.joinToString(",") { it.startSec.toString() }

    private fun clean(s: String) = s
        .replace(Regex("^\\s*(summary|here is[^:]*):\\s*", RegexOption.IGNORE_CASE), "")
        .replace("**", "")
        .trim()

    private fun cleanTitle(s: String): String? {
        val t = s.lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
            .replace("**", "")
            .replace(Regex("^(chapter )?title:\\s*", RegexOption.IGNORE_CASE), "")
            .trim().trim(*charArrayOf()).removeSuffix(".").trim()
        return t.takeIf { it.length in 3..70 }
    }

    private companion object { const val TAG = "AiInsights"; const val EVAL_EPISODES = 20 }
}
