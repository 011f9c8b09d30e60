package com.cyrora.prism.data.ai

import android.content.Context
import android.util.Log
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

/**
 * Finds the ads in an episode's transcript: keyword rules, and, when Gemini Nano
 * is ready, the model reading the parts of the transcript around them.
 *
 * What was found is kept per episode in `<id>.ads` files, with the timeline the
 * times refer to and whether the whole transcript was read.
 */
@Singleton
class AdFinder @Inject constructor(
    @ApplicationContext context: Context,
    private val ai: OnDeviceAi,
    private val transcripts: TranscriptRepository,
) {
    private val dir = File(context.filesDir, "ads")
    private val found = ConcurrentHashMap<String, Found>()

    private val changed = MutableSharedFlow<String>(extraBufferCapacity = 32)

    /** The episode being scanned right now. */
    private val _working = MutableStateFlow<String?>(null)
    val working: StateFlow<String?> = _working.asStateFlow()

    data class Ad(val startMs: Long, val endMs: Long)

    /**
     * [timeline] is null when nothing was found yet; [complete] is true once the
     * whole transcript was read.
     */
    data class Found(
        val timeline: String? = null,
        val complete: Boolean = false,
        val ads: List<Ad> = emptyList(),
    )

    /** How sure a keyword is of an ad: a STRONG one marks an ad alone, WEAK ones only in pairs. */
    enum class Confidence { STRONG, WEAK }

    /** What was found for the episode, then again after every change. */
    fun observe(episodeId: String): Flow<Found> =
        FoundMapFlow(
            UnitMapFlow(EpisodeIdFilterFlow(changed, episodeId)).onStart { ObserveEmitBlock()(this) },
            this,
            episodeId,
        )

    suspend fun read(episodeId: String): Found {
        found[episodeId]?.let { return it }
        return withContext(Dispatchers.IO) {
            val rows = File(dir, "$episodeId.ads").takeIf { it.exists() }?.readLines()
            val head = rows?.firstOrNull()?.split('\t')
            if (head == null || head.size < 2) return@withContext Found()
            val ads = rows.drop(1).mapNotNull { row ->
                val p = row.split('\t')
                val start = p.getOrNull(0)?.toLongOrNull() ?: return@mapNotNull null
                val end = p.getOrNull(1)?.toLongOrNull() ?: return@mapNotNull null
                Ad(start, end)
            }
            Found(head[0], head[1] == "complete", ads).also { found[episodeId] = it }
        }
    }

    /** Whether the episode's whole transcript has been read. */
    suspend fun finished(episodeId: String): Boolean = read(episodeId).complete

    /** Reads the transcript the episode has now, if any, to the end. */
    suspend fun scan(episodeId: String) {
        val transcript = runCatching { transcripts.transcript(episodeId) }.getOrNull() ?: return
        if (transcript.lines.isEmpty()) return
        scanLines(episodeId, transcript.timeline, transcript.lines, complete = true)
    }

    /**
     * Scans [lines], the whole transcript when [complete], else the part heard so
     * far. Only a complete transcript is read by the model; a part gets the
     * keyword rules. Throws [OnDeviceAi.AiUnavailable] when the model refuses.
     */
    suspend fun scanLines(episodeId: String, timeline: String, lines: List<TranscriptLine>, complete: Boolean) {
        _working.value = episodeId
        try {
            val ads = if (complete && ai.ready) {
                aiAds(lines, allChunks = false).first
            } else {
                withContext(Dispatchers.Default) { ScanFoundBlock(lines)(this) }
            }
            write(episodeId, Found(timeline, complete, ads))
        } finally {
            _working.value = null
        }
    }

    /** Ads by the keyword rules alone. */
    fun keywordOnly(lines: List<TranscriptLine>): List<Ad> = Keywords.find(lines)

    /**
     * Ads by the model. The transcript is cut into chunks that fit the model's
     * window; with [allChunks] every chunk is read, otherwise only chunks with a
     * keyword in them. Returns the ads and a note on what was read.
     */
    @Throws(OnDeviceAi.AiUnavailable::class)
    suspend fun aiAds(lines: List<TranscriptLine>, allChunks: Boolean): Pair<List<Ad>, String> {
        val budget = (ai.tokenLimit() - 600).coerceAtLeast(1_000) * 3
        val chunks = chunks(lines, budget)
        var read = 0
        val flagged = ArrayList<TranscriptLine>()
        for (chunk in chunks) {
            if (!allChunks && Keywords.hits(chunk).isEmpty()) continue
            read++
            val answer = try {
                ai.generate(prompt(chunk), maxOutputTokens = 120, temperature = 0f)
            } catch (e: OnDeviceAi.TooLarge) {
                Log.w(TAG, "Chunk of ${chunk.size} lines too large")
                null
            } ?: continue
            ANSWER_LINE.findAll(answer).mapNotNull { chunk.getOrNull(it.groupValues[1].toInt()) }
                .forEach { flagged += it }
        }
        val ads = spans(flagged.distinct().sortedBy { it.startMs }.map { it.startMs to it.endMs })
        return ads to "$read/${chunks.size} chunks"
    }

    private suspend fun write(episodeId: String, result: Found) {
        found[episodeId] = result
        withContext(Dispatchers.IO) {
            dir.mkdirs()
            File(dir, "$episodeId.ads").writeText(
                "${result.timeline}\t${if (result.complete) "complete" else "partial"}\n" +
                    result.ads.joinToString("") { "${it.startMs}\t${it.endMs}\n" },
            )
        }
        Log.i(TAG, "$episodeId: ${result.ads.size} ads (${if (result.complete) "complete" else "so far"})")
        changed.tryEmit(episodeId)
    }

    /** Keyword rules: phrases that sponsor reads use. */
    object Keywords {
        fun find(lines: List<TranscriptLine>): List<Ad> {
            val hits = hits(lines).sortedWith(KeywordsFindComparator<Unit>())
            // A run of hits less than a minute apart is one read; it counts when it has a
            // STRONG hit or two WEAK ones.
            val runs = ArrayList<MutableList<Pair<Long, Confidence>>>()
            for (hit in hits) {
                val run = runs.lastOrNull()
                if (run != null && hit.first - run.last().first < RUN_GAP_MS) run += hit else runs += mutableListOf(hit)
            }
            val reads = runs
                .filter { run -> run.any { it.second == Confidence.STRONG } || run.size >= 2 }
                .map { run ->
                    val first = run.first().first
                    val last = lines.first { it.startMs == run.last().first }.endMs
                    first to maxOf(last, first + MIN_READ_MS)
                }
            return spans(reads)
        }

        /** Start of each line with a keyword in it, with the strongest keyword's confidence. */
        internal fun hits(lines: List<TranscriptLine>): List<Pair<Long, Confidence>> =
            lines.mapNotNull { line ->
                val text = line.text.lowercase()
                when {
                    STRONG.any { it in text } -> line.startMs to Confidence.STRONG
                    WEAK.any { it in text } -> line.startMs to Confidence.WEAK
                    else -> null
                }
            }

        private val STRONG = listOf(
            "brought to you by", "sponsored by", "our sponsor", "today's sponsor", "promo code",
            "use code", "discount code", "percent off", "% off", "free trial", "link in the description",
        )
        private val WEAK = listOf(
            "sponsor", "dot com slash", ".com/", "sign up", "discount", "first month", "free shipping",
            "download the app", "special offer",
        )
    }

    private companion object {
        const val TAG = "AdFinder"
        const val RUN_GAP_MS = 60_000L
        const val MERGE_GAP_MS = 20_000L
        const val MIN_READ_MS = 15_000L
        const val MIN_AD_MS = 8_000L
        /** A line of the model's answer that starts with a line number, e.g. "12" or "[12] ...". */
        val ANSWER_LINE = Regex("(?m)^\\s*\\[?(\\d+)")

        /** Joins spans less than [MERGE_GAP_MS] apart and drops those shorter than [MIN_AD_MS]. */
        fun spans(spans: List<Pair<Long, Long>>): List<Ad> {
            val merged = ArrayList<Ad>()
            for ((start, end) in spans.sortedBy { it.first }) {
                val last = merged.lastOrNull()
                if (last != null && start - last.endMs < MERGE_GAP_MS) {
                    merged[merged.lastIndex] = last.copy(endMs = maxOf(last.endMs, end))
                } else {
                    merged += Ad(start, end)
                }
            }
            return merged.filter { it.endMs - it.startMs >= MIN_AD_MS }.sortedWith(AdStartComparator<Unit>())
        }

        /** Consecutive lines whose numbered text fits in [budget] characters. */
        fun chunks(lines: List<TranscriptLine>, budget: Int): List<List<TranscriptLine>> {
            val out = ArrayList<List<TranscriptLine>>()
            var chunk = ArrayList<TranscriptLine>()
            var size = 0
            for (line in lines) {
                val length = line.text.length + 8
                if (chunk.isNotEmpty() && size + length > budget) {
                    out += chunk
                    chunk = ArrayList()
                    size = 0
                }
                chunk += line
                size += length
            }
            if (chunk.isNotEmpty()) out += chunk
            return out
        }

        fun prompt(chunk: List<TranscriptLine>): String =
            "These are numbered lines of a podcast transcript. Which lines are an ad or a sponsor " +
                "read: a sponsor message, promo code, discount offer or a plug for a product? " +
                "Reply with the number of each such line, one per line, and nothing else. " +
                "Reply NONE when there is no ad.\n\n" +
                chunk.withIndex().joinToString("\n") { (i, line) -> "[$i] ${line.text}" }
    }
}
