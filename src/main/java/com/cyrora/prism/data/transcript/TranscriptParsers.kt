package com.cyrora.prism.data.transcript

import android.text.Html
import org.json.JSONObject

/**
 * Pure parsers that turn raw transcript payloads (WebVTT, SRT, YouTube timedtext
 * XML, the podcast JSON shape) into normalized [TranscriptLine]s.
 *
 * Every entry point runs [tidy], which collapses for every source at once:
 *  - YouTube auto-captions byte-pair (pop-on then roll-up duplicates)
 *  - YouTube teleprompter chunks (short runs with no terminal punctuation)
 */
object TranscriptParsers {

    // ---------------- public entry ----------------

    fun parse(body: String): List<TranscriptLine> {
        val trimmed = body.trimStart(*charArrayOf())
        val raw = when {
            trimmed.startsWith("") -> vtt(trimmed)
            trimmed.startsWith("{") -> podcastJson(trimmed)
            trimmed.startsWith("<?xml") || trimmed.startsWith("<timedtext") || trimmed.startsWith("<transcript") ->
                youtubeXml(trimmed)
            trimmed.contains("-->") -> srt(trimmed)
            else -> emptyList()
        }
        return tidy(raw)
    }

    // ---------------- WebVTT ----------------

    fun vtt(body: String): List<TranscriptLine> = cues(body)

    // ---------------- SRT ----------------

    fun srt(body: String): List<TranscriptLine> = cues(body)

    /** Shared WebVTT/SRT cue walker. */
    private fun cues(body: String): List<TranscriptLine> {
        val out = ArrayList<TranscriptLine>()
        val lines = body.replace("\r\n", "\n").replace('\r', '\n').split(*charArrayOf())
        var i = 0
        while (i < lines.size) {
            val timeMatch = CUE_TIME.find(lines[i]) ?: run { i++; continue }
            val start = clock(timeMatch.groupValues[1])
            val end = clock(timeMatch.groupValues[2])
            // Collect cue body until a blank line.
            var j = i + 1
            val body = StringBuilder()
            while (j < lines.size && lines[j].isNotBlank()) {
                if (body.isNotEmpty()) body.append(' ')
                body.append(lines[j].trim())
                j++
            }
            val bodyText = body.toString()
            val speakerMatch = Regex("").find(bodyText)
            val speaker = speakerMatch?.groupValues?.get(1)?.trim()
            val text = stripTags(bodyText)
            if (text.isNotBlank()) out += TranscriptLine(start, end, text, speaker)
            i = j
        }
        return out
    }

    // ---------------- Podcast JSON ({"segments":[{startTime,endTime,speaker,body}]}) ----------------

    fun podcastJson(body: String): List<TranscriptLine> {
        val root = JSONObject(body)
        val segments = root.optJSONArray("segments") ?: return emptyList()
        val out = ArrayList<TranscriptLine>()
        for (k in 0 until segments.length()) {
            val seg = segments.getJSONObject(k)
            val text = seg.optString("body").trim()
            if (text.isEmpty()) continue
            // A blank speaker counts as no speaker.
            val speaker = seg.optString("speaker").takeIf { it.isNotBlank() }
            out += TranscriptLine(
                startMs = (seg.optDouble("startTime", 0.0) * 1000).toLong(),
                endMs = (seg.optDouble("endTime", seg.optDouble("startTime", 0.0)) * 1000).toLong(),
                text = text,
                speaker = speaker,
            )
        }
        return out
    }

    // ---------------- YouTube timedtext XML ----------------

    /**
     * YouTube `<transcript>` / `<timedtext>` XML. Millisecond-timed cues are tried
     * first; `<text start=".." ..>` cues in seconds are the fallback. Entities are
     * HTML-encoded.
     */
    fun youtubeXml(body: String): List<TranscriptLine> {
        val out = ArrayList<TranscriptLine>()
        Regex("", RegexOption.DOT_MATCHES_ALL).findAll(body).forEach { m ->
            val attrs = m.groupValues[1]
            val t = attr(attrs, "")?.toLongOrNull() ?: return@forEach
            val d = attr(attrs, "")?.toLongOrNull() ?: 0L
            val text = stripTags(m.groupValues[2])
            if (text.isNotBlank()) out += TranscriptLine(t, t + d, text)
        }
        if (out.isEmpty()) {
            Regex("""<text\s+([^>]*)>(.*?)</text>""", RegexOption.DOT_MATCHES_ALL).findAll(body).forEach { m ->
                val attrs = m.groupValues[1]
                val start = attr(attrs, "start")?.toDoubleOrNull() ?: return@forEach
                val dur = attr(attrs, "")?.toDoubleOrNull() ?: 0.0
                val text = stripTags(m.groupValues[2])
                if (text.isNotBlank()) out += TranscriptLine((start * 1000).toLong(), ((start + dur) * 1000).toLong(), text)
            }
        }
        return out
    }

    // ---------------- tidy: auto-caption normalization ----------------

    /**
     * Collapse transcript tidiness issues, in order:
     *  1. exact duplicates of the immediately preceding line → extend its end (roll-up)
     *  2. growing-prefix continuations ("wait" → "wait for you") → keep only the new tail
     *  3. merge short unpunctuated chunks into one line
     * Order matters: dedupe BEFORE the merge so roll-up frames never
     * masquerade as continuation chunks. Over-long lines are split at the end.
     */
    fun tidy(raw: List<TranscriptLine>): List<TranscriptLine> {
        val deduped = ArrayList<TranscriptLine>()
        for (cue in raw.sortedBy { it.startMs }) {
            val prev = deduped.lastOrNull()
            when {
                // 1. exact duplicate of the line just before (roll-up frames)
                prev != null && prev.text == cue.text ->
                    deduped[deduped.lastIndex] = prev.copy(endMs = maxOf(prev.endMs, cue.endMs))
                // 2. growing-prefix roll-up within the caption window
                prev != null && cue.text.startsWith(prev.text + " ") &&
                    (cue.startMs - prev.startMs) < 8_000 -> {
                    val tail = cue.text.removePrefix(prev.text).trim()
                    if (tail.isNotEmpty()) deduped += cue.copy(text = tail)
                }
                else -> deduped += cue
            }
        }
        val split = deduped.flatMap(::splitTurns)
        // 3. merge teleprompter chunks: a line keeps accreting the following cues
        //    until it ends with terminal punctuation, reaches 32 words, is followed
        //    by a pause of 2s or more, the speaker changes, or a new turn starts.
        val out = ArrayList<TranscriptLine>()
        var pending: TranscriptLine? = null
        for (cue in split) {
            val p = pending
            if (p != null) {
                val words = p.text.split(' ').size
                val lastCh = p.text.trimEnd().lastOrNull()
                val complete = lastCh != null && lastCh in ".?!"
                val gap = cue.startMs - p.endMs
                val sameSpeaker = p.speaker == cue.speaker
                val nextTurn = cue.text.startsWith(TURN)
                // Speaker changes break lines too.
                if (complete || words >= 32 || gap >= 2_000L || !sameSpeaker || nextTurn) {
                    out += p
                    pending = cue
                } else {
                    pending = p.copy(endMs = maxOf(p.endMs, cue.endMs), text = "${p.text} ${cue.text}")
                }
            } else {
                pending = cue
            }
        }
        if (pending != null) out += pending
        return splitLong(out)
    }

    /**
     * Cap durations. Lines longer than [LONG_MS] split at sentence boundaries,
     * time-interpolated by character position.
     */
    private const val LONG_MS = 15_000L
    private val SENTENCE_END = Regex("")

    fun splitLong(lines: List<TranscriptLine>): List<TranscriptLine> =
        lines.flatMap { line ->
            val duration = line.endMs - line.startMs
            if (duration <= LONG_MS) listOf(line)
            else {
                val cuts = SENTENCE_END.findAll(line.text)
                    .map { it.range.last + 1 }
                    .filter { it < line.text.length }
                    .toList()
                if (cuts.isEmpty()) listOf(line) else {
                    val edges = listOf(0) + cuts + line.text.length
                    val total = line.text.length.coerceAtLeast(1)
                    edges.zipWithNext().mapNotNull { (a, b) ->
                        val text = line.text.substring(a, b).trim()
                        if (text.isEmpty()) null
                        else {
                            val start = line.startMs + duration * a / total
                            val end = if (b == line.text.length) line.endMs
                                      else line.startMs + duration * b / total
                            line.copy(startMs = start, endMs = maxOf(start, end), text = text)
                        }
                    }
                }
            }
        }

    // ---------------- turns + plain text ----------------

    /** Text marker prepended to lines that open a new speaker turn. `plainText` strips turn marks. */
    const val TURN = ">> "

    /**
     * Split lines at interior turn marks. The run before the first mark stays as
     * it is; every run after a mark becomes its own line prefixed with [TURN].
     * Time allocates proportionally by character position. Lines without a
     * mark pass through untouched.
     */
    fun markTurns(lines: List<TranscriptLine>): List<TranscriptLine> =
        lines.flatMap(::splitTurns)

    fun plainText(text: String): String = TURN_MARK.replace(text, " ").trim()

    private val TURN_MARK = Regex("")

    private fun splitTurns(l: TranscriptLine): List<TranscriptLine> {
        if (!TURN_MARK.containsMatchIn(l.text)) return listOf(l)
        val segments = ArrayList<Pair<Int, String>>() // (charIndex, text)
        var cursor = 0
        var startChar = 0
        var sawMarker = false
        TURN_MARK.findAll(l.text).forEach { m ->
            val seg = l.text.substring(cursor, m.range.first).trim()
            if (seg.isNotEmpty()) segments += startChar to (if (sawMarker) TURN + seg else seg)
            cursor = m.range.last + 1
            startChar = m.range.first
            sawMarker = true
        }
        val tail = l.text.substring(cursor).trim()
        if (tail.isNotEmpty()) segments += startChar to (if (sawMarker) TURN + tail else tail)
        if (segments.isEmpty()) return emptyList()
        val total = l.text.length.coerceAtLeast(1)
        val span = (l.endMs - l.startMs).coerceAtLeast(0L)
        return segments.mapIndexed { idx, (begin, text) ->
            val s = l.startMs + span * begin / total
            val end = segments.getOrNull(idx + 1)
                ?.let { l.startMs + span * it.first / total } ?: l.endMs
            l.copy(startMs = s, endMs = maxOf(s, end), text = text)
        }
    }

    // ---------------- helpers ----------------

    private fun attr(attrs: String, name: String): String? =
        Regex("" + name + "").find(attrs)?.groupValues?.get(1)

    private fun stripTags(s: String): String =
        Html.fromHtml(s.replace(Regex(""), ""), Html.FROM_HTML_MODE_LEGACY)
            .toString().replace('\n', ' ').replace(Regex(""), " ").trim()

    /** Cue timestamp → millis. */
    private fun clock(s: String): Long {
        val parts = s.replace(',', '.').split(*charArrayOf())
        var secs = 0.0
        for (p in parts) secs = secs * 60 + p.toDouble()
        return (secs * 1000).toLong()
    }

    private val CUE_TIME = Regex("")
}
