package com.cyrora.prism.data.source.youtube

import kotlin.math.ceil
import kotlin.random.Random

/**
 * Aligns a channel's published episodes with its YouTube uploads by video length and
 * upload date.
 *
 * Both catalogs are taken to be in the same order, so a match is an order-preserving
 * set of pairs: the dates limit which upload may belong to which episode, and the
 * lengths score the candidates and supply the offset between published length and
 * upload length. A coverage pass is tried first; when it fails, a cluster pass looks
 * for a consistent length offset and is accepted only if it clearly beats the same
 * search on shuffled lengths.
 */
object DurationAlignment {

    /**
     * Offset median and half-width, in seconds, of the last match, or null when the
     * last call found none.
     */
    @Volatile
    var lastOffset: Pair<Double, Double>? = null
        private set

    /** One human-readable line describing the last call and its outcome. */
    @Volatile
    var lastReport: String = ""
        private set

    /**
     * A program offered in either catalog.
     *
     * @property at published, or upload, epoch millis, whichever the source carries.
     * @property approximate true when [at] came from a relative age ("3 days ago")
     * rather than a date, which widens the date check by the rounding of that age.
     */
    data class Item(
        val key: String,
        val durationSec: Int,
        val at: Long?,
        val approximate: Boolean = false,
    )

    /** Items shorter than 10 minutes are left out of the match. */
    private const val MIN_SEC = 600

    private const val DAY = 86_400_000L

    /**
     * One matching pass: how many days an upload may trail its episode, and how many
     * seconds longer than the episode it may run at least.
     */
    private class Stage(
        val lagDays: Long,
        val longerSec: Double,
    )

    /** Tighter window first; the first stage that matches wins. */
    private val STAGES = listOf(
        Stage(lagDays = 6, longerSec = 45.0),
        Stage(lagDays = 17, longerSec = 120.0),
    )

    /**
     * Align two catalogs and return episode key to video key for the pairs found.
     *
     * An empty map is a normal answer and means no stage produced a match.
     */
    fun align(
        episodes: List<Item>,
        videos: List<Item>,
        now: Long = System.currentTimeMillis(),
    ): Map<String, String> {
        // Only items of at least MIN_SEC with a date take part, newest first.
        val ep = episodes
            .filter { it.durationSec >= MIN_SEC && it.at != null }
            .sortedByDescending { it.at }
        // Newest first; equal dates keep their original order.
        val vid = videos.withIndex()
            .filter { it.value.durationSec >= MIN_SEC && it.value.at != null }
            .sortedWith(compareByDescending<IndexedValue<Item>> { it.value.at }.thenBy { it.index })
            .map { it.value }

        // Summary of the inputs, followed by the outcome.
        fun report(outcome: String): String {
            // Counted over all uploads, including those the filter dropped.
            val noDur = videos.count { it.durationSec <= 0 }
            val noAt = videos.count { it.at == null }
            // The list is newest first, so the span reads oldest age first, as in "90d–2d ago".
            val span = if (vid.isEmpty()) "" else
                ", uploads span ${days(now - vid.last().at!!)}d–${days(now - vid.first().at!!)}d ago"
            val espan = if (ep.isEmpty()) "" else
                ", episodes span ${days(now - ep.last().at!!)}d–${days(now - ep.first().at!!)}d ago"
            return "episodes ${ep.size}/${episodes.size} usable, uploads ${vid.size}/" +
                "${videos.size} usable (no length $noDur, no date $noAt)$span$espan → $outcome"
        }

        /**
         * Cleared so that a call which finds nothing leaves null; only a stage that matches sets
         * it again.
         */
        lastOffset = null
        if (ep.size < MIN_PAIRS || vid.size < MIN_PAIRS) {
            lastReport = report("no match: too few items")
            return emptyMap()
        }

        val notes = mutableListOf<String>()
        for (stage in STAGES) {
            val (pairs, note) = alignStage(ep, vid, now, stage)
            notes += "lag ${stage.lagDays}d: $note"
            if (pairs != null) {
                lastReport = report(notes.joinToString(" / "))
                // associate keeps the last pair when an episode key repeats.
                return pairs.associate { (e, v) -> ep[e].key to vid[v].key }
            }
        }
        // No stage matched.
        lastOffset = null
        lastReport = report("no match: ${notes.joinToString(" / ")}")
        return emptyMap()
    }

    /**
     * One stage. Returns the confirmed pairs, or null with why not.
     */
    private fun alignStage(
        ep: List<Item>,
        vid: List<Item>,
        now: Long,
        stage: Stage,
    ): Pair<List<Pair<Int, Int>>?, String> {
        // Primary: the coverage path.
        val coverage = coveragePath(ep, vid, now, stage)
        val covered = coverage.pairs
        if (covered != null) {
            // coveragePath sets lastOffset to its median and width whenever it returns pairs, so
            // the fill reuses them.
            val off = lastOffset ?: (0.0 to 35.0)
            val filled = fill(ep, vid, now, covered, off.first, off.second)
            return filled to ("matched by coverage: ${coverage.note}, " +
                "${filled.size - covered.size} more on a wider window")
        }

        // Fallback: the cluster path on the real episode lengths.
        val epDur = ep.map { it.durationSec }
        val cluster = clusterPath(epDur, ep, vid, now, stage)
        val pairs = cluster.pairs
        val median = cluster.median
        val half = cluster.half
        // A small cluster is rejected before paying for the shuffled searches, each a full
        // clusterPath.
        if (pairs.size < 8) return null to ("${coverage.note}; cluster ${pairs.size} pairs")

        // Significance by scramble: run the same search with random lengths drawn
        // from the middle of the real length distribution and keep the best result.
        val rng = Random(1)
        val dists = epDur.sorted()
        // These are the 10th and 90th percentiles of the real lengths; with 20 episodes they are
        // indexes 2 and 18.
        val lo = dists[dists.size / 10]
        // This keeps at least two candidate lengths when the percentiles are equal.
        val hi = maxOf(lo + 1, dists[dists.size * 9 / 10])
        val chance = (0 until SHUFFLES).maxOf {
            clusterPath(List(ep.size) { rng.nextInt(lo, hi + 1) }, ep, vid, now, stage).pairs.size
        }
        // Require the cluster to be well above what a shuffle reaches.
        val note = "cluster ${pairs.size} pairs at ${median.toInt()}s ±${half.toInt()}s, " +
            "best of random $chance"
        // If the best shuffle reaches 5 pairs, the cluster needs at least 12.
        if (pairs.size < chance * 2 + 2) return null to ("${coverage.note}; $note — not above chance")

        lastOffset = median to half
        val filled = fill(ep, vid, now, pairs, median, half)
        return filled to ("matched by cluster: $note, " +
            "${filled.size - pairs.size} more on a wider window")
    }

    private class Found(val pairs: List<Pair<Int, Int>>?, val note: String)

    /**
     * Coverage alignment: a broad pass scored by the stage's length bounds, then a
     * tight pass around the median offset of the broad pairs. The result is accepted
     * when the tight pairs cover enough of the episodes that fall in the uploads'
     * date span.
     */
    private fun coveragePath(
        ep: List<Item>,
        vid: List<Item>,
        now: Long,
        stage: Stage,
    ): Found {
        /**
         * The score peaks for an upload 30 s shorter than its episode. For a 3600 s episode in the
         * first stage the bounds are -240 s and +72 s, scoring 0.3 and 0.66.
         */
        val broad = run(ep, vid, now, stage.lagDays) { e, d ->
            if (d > longerBy(e, stage) || d < -shorterBy(e)) 0.0
            else 1.0 - kotlin.math.abs(d + 30) / (shorterBy(e) + 60)
        }
        if (broad.size < MIN_PAIRS) return Found(null, "broad pass found ${broad.size} pairs")
        // The spread from the median, not the full range: one wrong pair far out
        // must not widen the tight pass.
        val offs = broad.map { (e, v) -> (vid[v].durationSec - ep[e].durationSec).toDouble() }
        val med = offs.sorted()[offs.size / 2]
        /**
         * This is the median distance from the median offset, taking the upper middle value when
         * the count is even.
         */
        val spread = offs.map { kotlin.math.abs(it - med) }.sorted()[broad.size / 2]
        val broadNote = "broad ${broad.size} pairs, offset median ${med.toInt()}s, spread ${spread.toInt()}s"
        if (spread > 30) return Found(null, "$broadNote — offsets inconsistent")
        /**
         * A spread of 10 s gives a band of 55 s on either side of the median.
         */
        val width = 2 * spread + 35
        /**
         * Inside the band the score falls from 1 at the median to 1/3 at the edge, which is still
         * above FLOOR.
         */
        val pairs = run(ep, vid, now, stage.lagDays) { _, d ->
            if (kotlin.math.abs(d - med) > width) 0.0
            else 1.0 - kotlin.math.abs(d - med) / (width * 1.5)
        }
        if (pairs.size < MIN_PAIRS) return Found(null, "$broadNote, tight pass found ${pairs.size}")
        // Coverage counts only the episodes that could fall in the uploads' span:
        // from the earliest possible date of the newest 95% of uploads (all of them
        // below 20) to three days after the newest upload.
        val topN = if (vid.size >= 20) ceil(vid.size * 0.95).toInt() else vid.size
        val oldest = vid.take(topN).minOf { earliestPossible(it, now) }
        val spanEnd = vid.maxOf { it.at!! } + 3 * DAY
        val n = ep.count { it.at!! in oldest..spanEnd }
        /**
         * The denominator is capped at the upload count, so few uploads are not judged against
         * every episode: 8 pairs, 30 episodes in span and 12 uploads give 0.67.
         */
        val coverage = pairs.size.toDouble() / minOf(maxOf(n, 1), vid.size)
        val note = "$broadNote, tight ${pairs.size}, episodes in span ${maxOf(n, 1)}, " +
            "coverage ${"%.2f".format(coverage)}"
        if (coverage < COVERAGE_MIN) return Found(null, "$note — too sparse")
        lastOffset = med to width
        return Found(pairs, note)
    }

    /**
     * Cluster alignment with the given episode lengths: match by the stage's length
     * bounds, find the densest 30 s band of offsets, and match again around the
     * median offset of that band.
     */
    private fun clusterPath(
        epDur: List<Int>,
        ep: List<Item>,
        vid: List<Item>,
        now: Long,
        stage: Stage,
    ): Cluster {
        // The substituted lengths also feed longerBy and shorterBy, so shuffled runs use the same
        // bounds rule.
        val withDur = ep.mapIndexed { i, e -> e.copy(durationSec = epDur[i]) }
        // A flat score makes the alignment maximize the number of pairs within bounds.
        val sequenced = run(withDur, vid, now, stage.lagDays) { e, d ->
            // Any offset within the stage's bounds scores the same.
            if (d > longerBy(e, stage) || d < -shorterBy(e)) 0.0 else 1.0
        }
        if (sequenced.size < MIN_PAIRS) return Cluster(emptyList(), 0.0, 0.0)
        val offs = sequenced.map { (e, v) -> (vid[v].durationSec - withDur[e].durationSec).toDouble() }.sorted()
        val n = offs.size
        // The densest band of offsets no more than 30 s wide; its middle anchors the
        // offset and the spread around it sets the width of the second pass.
        var bestCount = 0
        var bestMid = 0.0
        var lo = 0
        for (hi in 0 until n) {
            // Two pointers walk the sorted offsets and lo only moves forward, so the scan is
            // linear. The strict comparison keeps the lowest band on ties.
            while (offs[hi] - offs[lo] > 30) lo++
            if (hi - lo + 1 > bestCount) { bestCount = hi - lo + 1; bestMid = (offs[hi] + offs[lo]) / 2 }
        }
        // Every offset in the band lies within 15 s of its midpoint, so near is never empty.
        val near = offs.filter { kotlin.math.abs(it - bestMid) <= 15 }
        val median = near[near.size / 2]
        val half = 2 * near.map { kotlin.math.abs(it - median) }.sorted()[near.size / 2] + 35
        val pairs = run(withDur, vid, now, stage.lagDays) { _, d ->
            if (kotlin.math.abs(d - median) > half) 0.0
            else 1.0 - kotlin.math.abs(d - median) / (half * 1.5)
        }
        return Cluster(pairs, median, half)
    }

    private class Cluster(val pairs: List<Pair<Int, Int>>, val median: Double, val half: Double)

    private fun days(ms: Long) = ms / DAY

    /**
     * Bounds grow with length: 4% passes 240 s above 6000 s; 2% passes 45 s above 2250 s and 120 s
     * above 6000 s.
     */
    private fun shorterBy(e: Item) = maxOf(240.0, e.durationSec * 0.04)
    private fun longerBy(e: Item, st: Stage) = maxOf(st.longerSec, e.durationSec * 0.02)

    /**
     * Fill around the confirmed pairs with a wider pass at the found offset. A new
     * pair is kept only if it does not cross any seed pair and either lies between
     * two seed episodes or lies below the earliest seed episode within the offset
     * band.
     */
    private fun fill(
        ep: List<Item>,
        vid: List<Item>,
        now: Long,
        seed: List<Pair<Int, Int>>,
        median: Double,
        half: Double,
    ): List<Pair<Int, Int>> {
        if (seed.isEmpty()) return seed
        val tol = maxOf(half, 90.0)
        // This always uses the 17-day lag, whichever stage found the seed.
        val pairs = run(ep, vid, now, 17) { _, d ->
            if (kotlin.math.abs(d - median) > tol) 0.0
            else 1.0 - kotlin.math.abs(d - median) / (tol * 1.5)
        }
        val result = seed.toMutableList()
        val usedE = seed.map { it.first }.toHashSet()
        val usedV = seed.map { it.second }.toHashSet()
        val earliestEp = seed.minOf { it.first }
        for ((e, v) in pairs) {
            if (e in usedE || v in usedV) continue
            // A fill pair must lie strictly on the same side of every seed pair in
            // both catalogs.
            if (seed.any { (pe, pv) -> !((e < pe && v < pv) || (e > pe && v > pv)) }) continue
            val inside = seed.any { it.first < e } && seed.any { it.first > e }
            // Episodes are newest first, so an index lower than every seed episode means newer
            // than all seeds. Such a pair must also sit within half of the median, not tol. Fill
            // pairs older than every seed are never added.
            val belowSeed = e < earliestEp &&
                kotlin.math.abs((vid[v].durationSec - ep[e].durationSec) - median) <= half
            if (!inside && !belowSeed) continue
            result += e to v; usedE += e; usedV += v
        }
        return result
    }

    private fun run(
        ep: List<Item>,
        vid: List<Item>,
        now: Long,
        lagDays: Long,
        lengthScore: (Item, Double) -> Double,
    ): List<Pair<Int, Int>> {
        val n = ep.size
        val m = vid.size
        // Each run scores n×m pairs, so time and memory grow with the product of both catalog
        // sizes.
        val pair = Array(n) { i -> DoubleArray(m) { j ->
            val e = ep[i]; val v = vid[j]
            // A pair scores 0 when the dates rule it out, otherwise the length score
            // of the upload-minus-episode difference, never below 0.
            if (!datePlausible(e.at!!, v.at!!, v.approximate, now, lagDays)) 0.0
            else lengthScore(e, (v.durationSec - e.durationSec).toDouble()).coerceAtLeast(0.0)
        } }
        // Weighted sequence alignment: dp[i][j] = best total score using the first i
        // episodes and the first j uploads, pairs never crossing. Only pairs scoring
        // at least FLOOR are taken; a skipped episode costs GAP.
        val GAP = 0.1; val FLOOR = 0.2
        val dp = Array(n + 1) { DoubleArray(m + 1) }
        for (i in 1..n) for (j in 1..m) {
            val s = pair[i - 1][j - 1]
            // Skipping an episode costs GAP only once a match has started.
            val skip = maxOf(if (dp[i - 1][j] > 0) dp[i - 1][j] - GAP else 0.0, dp[i][j - 1])
            val take = if (s >= FLOOR) dp[i - 1][j - 1] + s else skip
            dp[i][j] = maxOf(skip, take)
        }
        var endAt = 0
        // The end row is taken from the last column, so unmatched episodes after it cost no GAP.
        // On ties the strict comparison keeps the smallest row.
        var bestVal = dp[0][m]
        for (i in 0..n) if (dp[i][m] > bestVal) { bestVal = dp[i][m]; endAt = i }
        var i = endAt; var j = m
        val out = ArrayList<Pair<Int, Int>>()
        while (i > 0 && j > 0) {
            val s = pair[i - 1][j - 1]
            when {
                // The traceback prefers a take, then an unmatched upload, and 1e-9 absorbs
                // rounding in the sums. Pairs come out from the highest index to the lowest.
                s >= FLOOR && kotlin.math.abs(dp[i][j] - (dp[i - 1][j - 1] + s)) < 1e-9 -> { out.add(i - 1 to j - 1); i--; j-- }
                kotlin.math.abs(dp[i][j] - dp[i][j - 1]) < 1e-9 -> j--  // unmatched upload
                else -> i--                                              // unmatched episode
            }
        }
        return out
    }

    /**
     * An upload may come at most three days before its episode and at most
     * [lagDays] after it, widened by the rounding of an approximate upload date.
     */
    fun datePlausible(
        episodeAt: Long,
        videoAt: Long,
        approximate: Boolean,
        now: Long,
        lagDays: Long = 17,
    ): Boolean {
        // With lagDays 6 and an approximate upload 10 days old the rounding step is 7, so the
        // upload may fall from 3 days before to 13 days after the episode.
        val delta = videoAt - episodeAt
        val allowance = (if (approximate) unitDays(videoAt, now) else 0L) + lagDays
        return delta >= -3 * DAY && delta <= allowance * DAY
    }

    /** The size in days of one rounding step for a relative age as of [nowMs]. */
    private fun unitDays(atMs: Long, nowMs: Long): Long {
        val ageDays = (nowMs - atMs) / DAY
        return when {
            ageDays < 7 -> 1
            ageDays < 30 -> 7
            ageDays < 365 -> 30
            else -> 365
        }
    }

    private fun earliestPossible(v: Item, now: Long): Long {
        val at = v.at!!
        // This mirrors the three-day lead allowed by datePlausible, widened by the rounding step
        // for approximate dates.
        val allowance = if (v.approximate) (unitDays(at, now) + 3) * DAY else 3 * DAY
        return at - allowance
    }

    private const val FILL_SEC = 90.0
    private const val MIN_PAIRS = 4
    private const val MIN_CLUSTER_PAIRS = 8
    private const val SHUFFLES = 16
    private const val MAX_MAD_SEC = 30.0
    private const val COVERAGE_MIN = 0.50
}
