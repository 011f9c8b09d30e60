package com.cyrora.prism.data.source.youtube

import java.text.Normalizer
import java.util.HashSet
import java.util.LinkedHashMap
import kotlin.math.abs
import kotlin.math.max

/**
 * Pairs podcast episodes with channel videos locally, using the signals both sides expose:
 * title tokens, episode numbers found in titles, duration and publish date.
 * Precision over recall: ambiguity and partial signal both reject.
 */
object EpisodeMatching {

    /** An episode or video reduced to its matching features; tokens/numbers precomputed once. */
    class Prepared(
        val tokens: Set<String>,
        val numbers: Set<Int>,
        val durationSec: Int,
        val publishedAt: Long?,
        val dateApproximate: Boolean,
    )

    data class Candidate(
        val title: String,
        val durationSec: Int,
        val publishedAt: Long?,
        val dateApproximate: Boolean,
    )

    /** @param total blended confidence, shifted up or down by episode-number agreement; components are each 0..1. */
    data class Score(val total: Double, val title: Double, val duration: Double, val date: Double) {
        /** Accepted on a good total with a reasonable title match, or on a weaker title match
         *  backed by near-perfect duration and date. */
        val accepted: Boolean
            get() = total >= 0.62 && title >= 0.34 ||
                (title >= 0.18 && duration >= 0.9 && date >= 0.9)
    }

    fun prepare(c: Candidate, showTitle: String): Prepared {
        // Numbers are read from the raw title, because digit-only tokens are dropped below. At
        // most 5 digits fit in an Int.
        val nums = NUMBER_PATTERNS.flatMap { re -> re.findAll(c.title).map { it.groupValues[1].toInt() } }.toSet()
        // Strip the show's name tokens from the title so only the episode's own name is scored;
        // fall back to the full title when fewer than two tokens are left.
        val showTokens = tokens(showTitle)
        val all = tokens(c.title)
        // Show "The Daily" and title "The Daily: Budget" leave only {budget}, so the full {daily,
        // budget} is used.
        val name = (all - showTokens).takeIf { it.size >= 2 } ?: all
        // Drop purely numeric tokens.
        val vtokens = name.filter { tok -> tok.any { !it.isDigit() } }.toSet()
        return Prepared(vtokens, nums, c.durationSec, c.publishedAt, c.dateApproximate)
    }

    fun score(episode: Prepared, video: Prepared): Score {
        val title = titleScore(episode, video)
        val duration = durationScore(episode.durationSec, video.durationSec)
        // Only the video's dateApproximate flag is consulted.
        val date = dateScore(episode.publishedAt, video.publishedAt, video.dateApproximate)
        val durKnown = episode.durationSec > 0 && video.durationSec > 0
        val dateKnown = episode.publishedAt != null && video.publishedAt != null
        val wDur = if (durKnown) 0.25 else 0.0
        val wDate = if (dateKnown) 0.2 else 0.0
        // Weights are renormalized over the signals known on both sides. With title 0.8, no
        // duration and date 1.0, the total is (0.44 + 0.2) / 0.75 ≈ 0.85.
        var total = (0.55 * title + wDur * duration + wDate * date) / (0.55 + wDur + wDate)
        // When both sides carry episode numbers, a shared number raises confidence and
        // no shared number lowers it sharply.
        if (episode.numbers.isNotEmpty() && video.numbers.isNotEmpty()) {
            // This adjustment can push total above 1 or below 0. A mismatch turns 0.9 into 0.5,
            // under the 0.62 bar. The duration-and-date branch of accepted ignores total, so a
            // mismatch does not block that path.
            total += if (episode.numbers.intersect(video.numbers).isEmpty()) -0.4 else 0.2
        }
        return Score(total, title, duration, date)
    }

    /** Soft token overlap: blend of overlap over the smaller set and Jaccard similarity. */
    private fun titleScore(a: Prepared, b: Prepared): Double {
        if (a.tokens.isEmpty() || b.tokens.isEmpty()) return 0.0
        // Near matches are many-to-one, so inter can exceed the smaller set. With {particle1,
        // particle2} against {particle}, inter is 2 and recall is 2, which is why the result is
        // clamped.
        val inter = a.tokens.count { t -> t in b.tokens || b.tokens.any { near(t, it) } }.toDouble()
        val recall = inter / minOf(a.tokens.size, b.tokens.size).toDouble()
        val jaccard = inter / (a.tokens.size + b.tokens.size - inter)
        return (0.6 * recall + 0.4 * jaccard).coerceIn(0.0, 1.0)
    }

    /** Tolerance for small variations between long words ("particle²" vs "particle2"):
     *  both at least 5 characters and sharing a common prefix of all but one character. */
    private fun near(a: String, b: String): Boolean =
        a.length >= 5 && b.length >= 5 && a.commonPrefixWith(b).length >= minOf(a.length, b.length) - 1

    /** Piecewise-linear: 1 within max(60 s, 3% of the RSS duration), 0 beyond
     *  max(600 s, 20% of it), linear in between; 0.5 when either duration is unknown. */
    fun durationScore(rssSec: Int, ytSec: Int): Double {
        if (rssSec <= 0 || ytSec <= 0) return 0.5
        val diff = abs(rssSec - ytSec).toDouble()
        // For 3600 s, nearTol is 108 and farTol is 720, so a 414 s difference scores 0.5.
        val nearTol = max(60.0, 0.03 * rssSec)
        val farTol = max(600.0, 0.20 * rssSec)
        return when {
            diff <= nearTol -> 1.0
            diff >= farTol -> 0.0
            else -> 1.0 - (diff - nearTol) / (farTol - nearTol)
        }
    }

    /** Exact dates are scored by day difference (1.5, 3 and 7 day steps); approximate dates
     *  pass within max(3 days, 18% of the episode's age in days). */
    fun dateScore(rssAt: Long?, ytAt: Long?, approximate: Boolean, now: Long = System.currentTimeMillis()): Double {
        // A non-null rssAt <= 0 still counts as known in score, so it is weighted at 0.2 with this
        // 0.4.
        if (rssAt == null || rssAt <= 0L || ytAt == null) return 0.4 // unknown ≠ disqualifying
        val diffDays = abs(rssAt - ytAt) / 86_400_000.0
        if (!approximate) return when {
            diffDays <= 1.5 -> 1.0
            diffDays <= 3.0 -> 0.7
            diffDays <= 7.0 -> 0.3
            else -> 0.0
        }
        // Age is floored at 1 day so future dates don't go negative. For a 100-day-old episode the
        // limit is 18 days.
        val ageDays = maxOf(1.0, (now - rssAt) / 86_400_000.0)
        val limit = max(3.0, ageDays * 0.18)
        return if (diffDays <= limit) 0.75 else 0.0
    }

    /** Lowercase, fold diacritics (ž→z), turn "&" into "and", drop possessive 's and
     *  apostrophes, split on everything that isn't a letter/digit, drop stop words. */
    fun tokens(text: String): Set<String> {
        // NFKD also folds compatibility forms such as "²" to "2", which lets "particle²" match
        // "particle2".
        val folded = Normalizer.normalize(text.lowercase(), Normalizer.Form.NFKD)
            .replace("\\p{M}+".toRegex(), "")
            .replace("&", " and ")
            .replace("['\u2019]s\\b".toRegex(), "")   // possessive 's
            .replace("['\u2019]".toRegex(), "")       // remaining apostrophes
        return folded.split("[^\\p{L}\\p{N}]+".toRegex())
            .filter { it.isNotBlank() && it !in STOP }
            .toSet()
    }

    /**
     * Greedy global assignment: score every pair, keep the [Score.accepted] ones, then take them
     * best-first so that each episode and each video is used at most once.
     */
    fun <E, V> assign(
        episodes: Map<E, Prepared>,
        videos: Map<V, Prepared>,
    ): Map<E, V> {
        data class ScoredPair<E, V>(val e: E, val v: V, val s: Score)

        val pairs = ArrayList<ScoredPair<E, V>>()
        for ((e, ep) in episodes) for ((v, vid) in videos) {
            val s = score(ep, vid)
            if (s.accepted) pairs += ScoredPair(e, v, s)
        }
        // This is greedy rather than optimal, and the sort is stable, so ties keep insertion
        // order.
        pairs.sortByDescending { it.s.total }
        val out = LinkedHashMap<E, V>()
        val takenVideos = HashSet<V>()
        for (p in pairs) {
            if (p.e in out || p.v in takenVideos) continue
            out[p.e] = p.v
            takenVideos += p.v
        }
        return out
    }

    private val STOP = setOf(
        "the", "a", "an", "of", "and", "or", "to", "in", "on", "at", "for", "with", "from", "by",
        "is", "are", "was", "it", "its", "this", "that", "be", "as", "vs", "v",
        "ep", "episode", "episodes", "podcast", "pod", "full", "video", "audio",
        "official", "feat", "ft", "featuring", "w", "part", "pt", "new", "live",
    )

    /** "#3", "EP 47", "No. 12" and a leading "47:" / "47 -" are the recognized number shapes. */
    private val NUMBER_PATTERNS = listOf(
        Regex("#\\s*(\\d{1,5})"),
        Regex("\\b(?:ep|episode|eps|no)\\.?\\s*(\\d{1,5})\\b", RegexOption.IGNORE_CASE),
        Regex("^\\s*(\\d{1,5})\\s*[:.\\-|]"),
    )
}
