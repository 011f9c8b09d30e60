/*
 * Scores ad detection on a batch of uploads against SponsorBlock segments and logs per-upload and
 * overall results. run blocks overlapping runs, then doRun does the work for each upload. It
 * fetches captions and SponsorBlock segments, runs the keyword finder and two Gemini Nano
 * variants, and passes each result to score. score formats a per-upload line and adds into that
 * method's Score, in a map shared across the whole run that total reads at the end. The overlap,
 * cover and len helpers do all interval arithmetic on millisecond pairs.
 */
package com.cyrora.prism.data.ai

import android.util.Log
import com.cyrora.prism.data.transcript.TranscriptRepository
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * Bulk evaluation over a list of uploads.
 *
 * For every upload with captions plus SponsorBlock segments it scores three ways
 * of finding ads against the SponsorBlock ground truth, and logs one line per
 * method:
 *  - "keywords"  keyword rules alone
 *  - "nano"      Gemini Nano, not over all chunks
 *  - "nano-all"  Gemini Nano over all chunks
 */
@Singleton
class AdEvalRun @Inject constructor(
    private val transcripts: TranscriptRepository,
    private val finder: AdFinder,
    private val ai: OnDeviceAi,
    private val http: OkHttpClient,
) {
    /**
     * Set by run while doRun is active, so a second call in that time returns at once. It is
     * cleared in finally even if doRun throws.
     */
    @Volatile
    private var running = false

    suspend fun run(videoIds: List<String>) {
        if (running) return
        running = true
        try { doRun(videoIds) } finally { running = false }
    }

    private suspend fun doRun(videoIds: List<String>) {
        Log.i(
            AdEvalRun.TAG,
            "Start: ${videoIds.size} uploads, Gemini Nano ready=${ai.ready}",
        )
        // Keys match the method names used in the loop below, so getValue(name) always finds that
        // method's accumulator.
        val scores = linkedMapOf(
            "keywords" to Score(),
            "nano" to Score(),
            "nano-all" to Score(),
        )

        for (id in videoIds) {
            // Any failure fetching captions or segments becomes an empty list, so the upload is
            // skipped below instead of ending the run.
            val transcript = runCatching { transcripts.youtubeCaptions(id) }.getOrDefault(emptyList())
            val truth = runCatching { sponsorBlock(id) }.getOrDefault(emptyList())
            // Ground truth: sponsor segments of at least 15 s.
            val promoted = truth.filter { it.first == "sponsor" && it.third - it.second >= 15_000 }
                .map { it.second to it.third }
            // Found time inside any sponsor or selfpromo segment does not count as wrong.
            val acceptable = truth.filter { it.first == "sponsor" || it.first == "selfpromo" }
                .map { it.second to it.third }
            // Skipped uploads add nothing to any Score, not even the episode count.
            if (transcript.isEmpty() || promoted.isEmpty()) {
                Log.i(AdEvalRun.TAG, "$id: skipped (captions ${transcript.size} lines, sponsor segments ${promoted.size})")
                continue
            }
            val keywordAds = finder.keywordOnly(transcript).map { it.startMs to it.endMs }
            Log.i(AdEvalRun.TAG, "$id: SponsorBlock ${fmt(promoted)}")

            Log.i(AdEvalRun.TAG, "$id: keywords   ${fmt(keywordAds)}  ${score(scores.getValue("keywords"), promoted, acceptable, keywordAds)}")

            // Each Nano variant is timed separately, and the elapsed seconds include any 30 s
            // waits.
            for ((name, allChunks) in listOf("nano" to false, "nano-all" to true)) {
                val began = System.currentTimeMillis()
                var attempt = 1
                var ads: Pair<List<AdFinder.Ad>, String>? = null
                // Allows at most 8 calls (attempts 1 to 8). Each refusal waits 30 s, including the
                // last, so eight refusals cost four minutes before giving up. Only AiUnavailable
                // is caught here.
                while (attempt < 9) {
                    try {
                        ads = finder.aiAds(transcript, allChunks)
                        break
                    } catch (e: OnDeviceAi.AiUnavailable) {
                        // Gemini Nano refused: wait 30 s, then try again.
                        Log.w(AdEvalRun.TAG, "$id: Gemini Nano refused (${e.code}); is Prism on screen? Waiting 30 s")
                        delay(30_000)
                        attempt++
                    }
                }
                // A variant that gives up adds nothing to its Score, so its totals may cover fewer
                // episodes than keywords.
                if (ads == null) {
                    Log.w(AdEvalRun.TAG, "$id: $name gave up")
                    continue
                }
                val (nanoAds, source) = ads
                val nanoSegs = nanoAds.map { it.startMs to it.endMs }
                Log.i(AdEvalRun.TAG, "$id: ${name.padEnd(10)} ${fmt(nanoSegs)}  ${score(scores.getValue(name), promoted, acceptable, nanoSegs)}  ($source, ${(System.currentTimeMillis() - began) / 1000} s)")
            }
        }

        Log.i(AdEvalRun.TAG, "TOTAL keywords: ${total(scores.getValue("keywords"))}")
        Log.i(AdEvalRun.TAG, "TOTAL nano:     ${total(scores.getValue("nano"))}")
        Log.i(AdEvalRun.TAG, "TOTAL nano-all: ${total(scores.getValue("nano-all"))}")
        Log.i(AdEvalRun.TAG, "Done")
    }

    /**
     * Length of the intersection of two intervals. Disjoint ones give a negative difference
     * clamped to 0. For example, (10,30) and (20,50) give 30 - 20 = 10.
     */
    private fun overlap(a: Pair<Long, Long>, b: Pair<Long, Long>): Long =
        max(0L, min(a.second, b.second) - max(a.first, b.first))

    /**
     * Sums overlaps one by one, so when the others overlap each other the result can exceed
     * len(seg). Callers cap it with min where time is summed.
     */
    private fun cover(seg: Pair<Long, Long>, others: List<Pair<Long, Long>>): Long =
        others.sumOf { overlap(seg, it) }

    private fun len(seg: Pair<Long, Long>): Long = seg.second - seg.first

    private fun score(
        s: Score,
        truth: List<Pair<Long, Long>>,
        acceptable: List<Pair<Long, Long>>,
        found: List<Pair<Long, Long>>,
    ): String {
        // A segment counts as caught (or right) when at least half of it is covered.
        val hits = truth.count { cover(it, found) * 2 >= len(it) }
        val right = found.count { cover(it, acceptable) * 2 >= len(it) }
        // Time of each found segment lying outside all sponsor and selfpromo segments. For
        // example, a 40 s find with 25 s inside adds 15 s wrong.
        val wrong = found.sumOf { len(it) - min(len(it), cover(it, acceptable)) }
        s.eps++
        s.gt += truth.size
        s.hit += hits
        s.found += found.size
        s.right += right
        s.wrongMs += wrong
        // Time-weighted totals, beside the segment counts.
        s.gtMs += truth.sumOf { len(it) }
        // Capping at the segment length keeps caught time from exceeding gtMs when found segments
        // overlap.
        s.caughtMs += truth.sumOf { min(len(it), cover(it, found)) }
        return "caught $hits/${truth.size}, right $right/${found.size}, wrong ${wrong / 1000}s"
    }

    private fun total(s: Score): String =
        "${s.eps} eps, caught ${s.hit}/${s.gt} (${pct(s.hit, s.gt)}), right ${s.right}/${s.found} (${pct(s.right, s.found)}), ad time caught ${pct(s.caughtMs, s.gtMs)}, wrongly skipped ${s.wrongMs / 1000}s"

    /**
     * Integer percent, truncated, so 2 of 3 gives 66%. A zero whole gives "-" instead of dividing
     * by zero.
     */
    private fun pct(part: Number, whole: Number): String =
        if (whole.toLong() == 0L) "-" else "${part.toLong() * 100 / whole.toLong()}%"

    private fun fmt(segs: List<Pair<Long, Long>>): String =
        if (segs.isEmpty()) "nothing"
        else segs.joinToString(", ") { "${fmt(it.first)}-${fmt(it.second)}" }

    /**
     * Minutes and zero-padded seconds, so 125000 ms gives 2:05. Sub-second parts are dropped.
     */
    private fun fmt(ms: Long): String = "%d:%02d".format(ms / 60_000, (ms / 1000) % 60)

    /**
     * Returns (category, startMs, endMs) triples. A non-successful response gives an empty list,
     * while network or JSON errors propagate to the runCatching in doRun.
     */
    private suspend fun sponsorBlock(id: String): List<Triple<String, Long, Long>> =
        withContext(Dispatchers.IO) {
            val categories = URLEncoder.encode("[\"sponsor\",\"selfpromo\"]", "UTF-8")
            val videoId = URLEncoder.encode(id, "UTF-8")
            val req = Request.Builder()
                .url("https://sponsor.ajay.app/api/skipSegments?videoID=$videoId&categories=$categories")
                .build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext emptyList()
                val arr = JSONArray(resp.body?.string().orEmpty())
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    val seg = o.getJSONArray("segment")
                    // Segment bounds arrive as seconds in doubles and are truncated to whole
                    // milliseconds.
                    Triple(
                        o.getString("category"),
                        (seg.getDouble(0) * 1000).toLong(),
                        (seg.getDouble(1) * 1000).toLong(),
                    )
                }
            }
        }

    /**
     * Running totals for one method across the run. gt, hit, found and right count segments, and
     * the Ms fields sum milliseconds over episodes.
     */
    private class Score(
        var eps: Int = 0,
        var gt: Int = 0,
        var hit: Int = 0,
        var found: Int = 0,
        var right: Int = 0,
        var wrongMs: Long = 0,
        var gtMs: Long = 0,
        var caughtMs: Long = 0,
    )

    companion object {
        const val EXTRA = "prism.adeval"
        const val TAG = "AdEvalRun"
    }
}
