package com.cyrora.prism.data.transcript

import com.cyrora.prism.data.db.Chapter
import kotlin.math.ln
import kotlin.math.sqrt

/**
 * Auto-generates "chapters" for an episode from its own transcript.
 *
 * Approach: slice the timeline into one-minute blocks, build a word-count vector per block,
 * and measure how different consecutive windows of blocks are (cosine similarity). Places where
 * the vocabulary shifts sharply are topic boundaries, in the manner of TextTiling. Local
 * minima of that similarity curve become chapter starts at block boundaries,
 * and each chapter is titled from the words that are frequent *there* but rare episode-wide.
 */
object TranscriptChapters {

    private const val BLOCK_MS = 60_000L          // similarity is measured per minute
    private const val WINDOW = 3                  // blocks on each side of a boundary candidate
    private const val TARGET_CHAPTER_MS = 8 * 60_000L
    private const val MIN_CHAPTER_MS = 4 * 60_000L
    private const val MAX_CHAPTERS = 15
    private const val MIN_CHAPTERS = 3

    /** Chapters for [lines], or empty when the episode is too short to be worth a list. */
    fun make(lines: List<TranscriptLine>): List<Chapter> {
        if (lines.isEmpty()) return emptyList()
        // Only the last line is read, so lines are expected in time order; an end before its start
        // falls back to the start.
        val duration = lines.last().endMs.coerceAtLeast(lines.last().startMs)
        if (duration < 12 * 60_000L) return emptyList()

        // The +1 gives a line starting exactly at the end its own block, e.g. 12.5 min gives 13
        // blocks.
        val blockCount = ((duration / BLOCK_MS) + 1).toInt()
        val blocks = MutableList(blockCount) { HashMap<String, Int>() }
        // Words seen capitalized mid-sentence look like names — used to prefer names in titles.
        val nameLike = HashMap<String, Int>()

        for (line in lines) {
            // Clamping keeps a line that starts after the last line's end inside the final block.
            val block = (line.startMs / BLOCK_MS).toInt().coerceIn(0, blockCount - 1)
            for (word in tokens(line.text, nameLike)) {
                blocks[block].merge(word, 1) { a, b -> a + b }
            }
        }

        // Cosine similarity between the WINDOW blocks before each point and the WINDOW after.
        val sim = DoubleArray(blockCount)
        for (i in 1 until blockCount) {
            // Windows shrink at the edges, so block 1 compares one block with three.
            val left = sum(blocks, (i - WINDOW).coerceAtLeast(0), i)
            val right = sum(blocks, i, (i + WINDOW).coerceAtMost(blockCount))
            sim[i] = cosine(left, right)
        }

        // Depth score: how far the curve dips relative to its surroundings.
        val depth = DoubleArray(blockCount)
        for (i in 1 until blockCount - 1) {
            var leftPeak = sim[i]
            // Climbs while the curve keeps rising and stops at the first drop; sim[0] is never
            // set, so it is skipped.
            for (j in i - 1 downTo 1) { if (sim[j] >= leftPeak) leftPeak = sim[j] else break }
            var rightPeak = sim[i]
            for (j in i + 1 until blockCount) { if (sim[j] >= rightPeak) rightPeak = sim[j] else break }
            // For sim 0.8, 0.3, 0.6 around i, depth is 0.5 + 0.3 = 0.8.
            depth[i] = (leftPeak - sim[i]) + (rightPeak - sim[i])
        }

        // Keep the deepest minima, roughly one per TARGET_CHAPTER_MS, none too close together.
        val wanted = (duration / TARGET_CHAPTER_MS).toInt()
            .coerceIn(MIN_CHAPTERS, MAX_CHAPTERS) - 1
        val cuts = mutableListOf<Int>()
        for (i in (1 until blockCount - 1).sortedByDescending { depth[it] }) {
            // The order is by depth, so once one is flat all later ones are too.
            if (cuts.size >= wanted || depth[i] <= 0.0) break
            // Four blocks, so the first and last chapters span at least four minutes.
            if (i < MIN_CHAPTER_MS / BLOCK_MS || blockCount - i < MIN_CHAPTER_MS / BLOCK_MS) continue
            if (cuts.any { kotlin.math.abs(it - i) < MIN_CHAPTER_MS / BLOCK_MS }) continue
            cuts.add(i)
        }
        val boundaries = listOf(0) + cuts.sorted()
        // No valid cut means no chapter list at all.
        if (boundaries.size < 2) return emptyList()

        val ranges = boundaries.mapIndexed { idx, start ->
            start until (boundaries.getOrNull(idx + 1) ?: blockCount)
        }
        val sections = ranges.map { sum(blocks, it.first, it.last + 1) }
        // Inverse-document-frequency over sections: distinct phrasing beats words said everywhere.
        val docFreq = HashMap<String, Int>()
        for (section in sections) for (w in section.keys) docFreq.merge(w, 1) { a, b -> a + b }
        val sectionCount = sections.size.toDouble()

        return ranges.mapIndexed { idx, range ->
            val start = lines.firstOrNull { it.startMs >= range.first * BLOCK_MS }?.startMs
                ?: (range.first * BLOCK_MS)
            // The first chapter always starts at zero.
            val position = if (idx == 0) 0L else start
            // Words said once are never used in titles. With 4 sections, a word in one scores
            // ln(5/1.5) ≈ 1.20 per use and one in all four scores ln(5/4.5) ≈ 0.11, never
            // negative. The weight doubles when at least half the uses were capitalized
            // mid-sentence.
            val titleWords = sections[idx].entries
                .filter { it.value >= 2 }
                .sortedByDescending { (w, count) ->
                    count * ln((sectionCount + 1) / (docFreq[w]!! + 0.5)) *
                        (if ((nameLike[w] ?: 0) * 2 >= count) 2.0 else 1.0)
                }
                .take(3)
                .joinToString(" · ") { (w, _) ->
                    w.replaceFirstChar { it.uppercase() }
                }
                .ifBlank { "Part ${idx + 1}" }
            Chapter(startSec = (position / 1000).toInt(), title = titleWords, auto = true)
        }
    }

    private fun sum(blocks: List<Map<String, Int>>, from: Int, to: Int): Map<String, Int> {
        val out = HashMap<String, Int>()
        for (i in from until to) for ((w, c) in blocks[i]) out.merge(w, c) { a, b -> a + b }
        return out
    }

    private fun cosine(a: Map<String, Int>, b: Map<String, Int>): Double {
        // Empty windows would make the norms zero and the division undefined.
        if (a.isEmpty() || b.isEmpty()) return 0.0
        var dot = 0.0
        for ((w, c) in a) b[w]?.let { dot += c.toDouble() * it }
        var na = 0.0; for (c in a.values) na += c.toDouble() * c
        var nb = 0.0; for (c in b.values) nb += c.toDouble() * c
        return dot / (sqrt(na) * sqrt(nb))
    }

    // Common English words say nothing about a topic — ignore them in both windows and titles.
    private val STOP = setOf(
        "about", "after", "again", "also", "always", "another", "anyway", "around", "back", "because",
        "been", "before", "being", "best", "better", "both", "came", "come", "comes", "coming", "could",
        "didn't", "does", "doesn't", "doing", "done", "don't", "down", "each", "even", "ever", "every",
        "feel", "first", "from", "gets", "getting", "give", "going", "gonna", "good", "gotta", "great", "guess",
        "guys", "had", "have", "having", "here", "he's", "it's", "i'm", "i've", "i'll", "i'd", "into",
        "just", "keep", "kind", "know", "last", "like", "little", "long", "look", "looking", "made",
        "make", "making", "many", "mean", "might", "more", "most", "much", "must", "need", "never",
        "next", "nice", "okay", "only", "other", "over", "part", "people", "point", "pretty", "probably",
        "put", "quite", "really", "right", "said", "same", "saying", "says", "seen", "should", "show",
        "since", "some", "something", "sort", "still", "stuff", "sure", "take", "talk", "talking",
        "tell", "than", "thank", "thanks", "that", "that's", "their", "them", "then", "there", "there's",
        "these", "they", "they're", "thing", "things", "think", "this", "those", "though", "thought",
        "through", "time", "times", "today", "together", "told", "too", "totally", "very", "want",
        "wanted", "wants", "wasn't", "watch", "well", "went", "were", "we're", "what", "what's", "when",
        "where", "which", "while", "who's", "whole", "will", "with", "without", "won't", "work", "would",
        "wouldn't", "yeah", "year", "years", "you're", "you've", "your", "yourself", "actually", "basically",
        "literally", "definitely", "obviously", "everybody", "everyone", "anything", "nothing", "somebody",
        "someone", "maybe", "episode", "podcast", "sponsor", "today's", "welcome", "okay", "alright"
    )

    /** Lowercased content words; [nameLike] accumulates capitalized mid-sentence ones. */
    private fun tokens(text: String, nameLike: MutableMap<String, Int>): List<String> {
        val out = ArrayList<String>()
        var sentenceStart = true
        for (raw in text.split(' ', '\n', '\t')) {
            // Apostrophes survive so "(Bob's)" becomes "bob" after the suffix goes.
            val word = raw.trim { !it.isLetterOrDigit() && it != '\'' }
            if (word.isEmpty()) continue
            val lower = word.lowercase().removeSuffix("'s")
            if (lower.length >= 4 && lower.all { it.isLetter() || it == '\'' } && lower !in STOP) {
                out.add(lower)
                // Each line starts as a new sentence, so its first word never counts as a name.
                if (!sentenceStart && word[0].isUpperCase()) {
                    nameLike.merge(lower, 1) { a, b -> a + b }
                }
            }
            // This reads the raw token, so a period hidden behind a closing quote does not end a
            // sentence.
            sentenceStart = raw.endsWith('.') || raw.endsWith('?') || raw.endsWith('!')
        }
        return out
    }
}
