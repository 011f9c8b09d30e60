package com.cyrora.prism.ui

import kotlin.math.roundToInt

/** Display formatting. */
object Fmt {
    // -1 = immediately once played, 0 = never delete.
    val DELETE_STEPS = listOf(-1, 24, 72, 168, 0)

    fun deleteRule(hours: Int): String = when {
        hours == -1 -> "IMMEDIATELY"
        hours == 0 -> "NEVER"
        // Up to 47 hours is shown in hours. Above that, days truncate: 72 → "3 DAYS", 50 → "2
        // DAYS".
        hours in 1..47 -> "${hours}H"
        else -> "${hours / 24} DAYS"
    }

    fun deleteRuleSentence(hours: Int): String = when {
        hours == -1 -> "Delete when played"
        hours == 0 -> "Keep after played"
        hours in 1..47 -> "Delete ${hours}h after played"
        else -> "Delete ${hours / 24} days after played"
    }

    /** Compact duration: "4H 10M" · "55M" · "—" when unknown. */
    fun duration(sec: Int): String {
        if (sec <= 0) return "—"
        val h = (sec + 59) / 60 / 60
        // A partial minute rounds up. Example: 15000 s gives (15000+59)/60 = 250 min → 4 h and
        // 10 → "4H 10M".
        val m = ((sec + 59) / 60) % 60
        return when {
            h > 0 && m > 0 -> "${h}H ${m.toString().padStart(2, '0')}M"
            h > 0 -> "${h}H"
            else -> "${m.coerceAtLeast(1)}M"
        }
    }

    /** "2H 15M LEFT". */
    fun left(sec: Int): String = "${duration(sec)} LEFT"

    /** Playback clock: "12:34" or "1:20:05". */
    fun clock(ms: Long): String {
        // A negative position shows as 0:00.
        val total = (ms / 1000).coerceAtLeast(0)
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }

    /** Age tag: "14M AGO", "YESTERDAY", "2 DAYS AGO", or date. */
    fun age(publishedAt: Long, now: Long = System.currentTimeMillis()): String {
        if (publishedAt <= 0L) return ""
        // A future publishedAt gives a negative count, which the next line shows as "1M AGO".
        val min = (now - publishedAt) / 60000
        if (min < 60) return "${min.coerceAtLeast(1)}M AGO"
        val hr = min / 60
        if (hr < 24) return "${hr}H AGO"
        // Any age of 24–47 hours counts as YESTERDAY, whatever the calendar day.
        if (hr < 48) return "YESTERDAY"
        val days = hr / 24
        if (days < 14) return "$days DAYS AGO"
        // A fresh formatter per call, because SimpleDateFormat instances are not thread-safe. It
        // uses the device time zone.
        return java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.US)
            .format(java.util.Date(publishedAt))
            .uppercase()
    }

    /**
     * Episode number: S6E23 when both season and episode are present, #23
     * for episode-only, season plus short date for season-only, else short date.
     */
    fun numeral(e: com.cyrora.prism.data.db.EpisodeEntity): String = when {
        e.season != null && e.number != null -> "S${e.season}E${e.number}"
        e.number != null -> "#${e.number}"
        e.season != null -> "S${e.season} ${shortDate(e)}"
        else -> shortDate(e)
    }

    /** Same numbering without the leading # — for the row's giant numeral. */
    fun number(e: com.cyrora.prism.data.db.EpisodeEntity): String =
        numeral(e).removePrefix("#")

    /**
     * Shrink factor for the row's giant numeral: the default size fits up to
     * four characters; longer labels ("S6E023") step down so they
     * fit the same column.
     */
    fun numeralScale(text: String): Float = when {
        // Labels of four characters or fewer keep full size; each extra character steps the scale
        // down.
        text.length <= 4 -> 1f
        text.length == 5 -> 0.86f
        text.length == 6 -> 0.74f
        else -> 0.64f
    }

    private fun shortDate(e: com.cyrora.prism.data.db.EpisodeEntity): String =
        java.text.SimpleDateFormat("d.M", java.util.Locale.US)
            .format(java.util.Date(e.publishedAt))

    /** Speed like "0.9×", "1×", "1.2×". */
    fun speed(s: Float): String {
        // Rounds to one decimal: 1.25 → 13 / 10 → 1.3, while 1.0 prints as "1×".
        val r = (s * 10).roundToInt() / 10f
        val body = if (r % 1f == 0f) r.toInt().toString() else r.toString()
        return "$body×"
    }

    /** Cumulative time saved as a negative clock: "−1:20:05". */
    fun saved(ms: Long): String = "−${clock(ms)}"

    fun source(resolved: String): String = when (resolved) {
        "YOUTUBE" -> "YouTube"
        else -> "RSS"
    }

    fun bytes(b: Long): String = when {
        // Example: 1_500_000_000 → "1.5 GB". Zero or negative byte counts show as "—".
        b >= 1_000_000_000 -> "%.1f GB".format(b / 1e9)
        b >= 1_000_000 -> "${(b / 1e6).roundToInt()} MB"
        b > 0 -> "${(b / 1e3).roundToInt()} KB"
        else -> "—"
    }

    fun ago(at: Long, now: Long = System.currentTimeMillis()): String {
        // A timestamp in the future gives a negative count and shows "just now".
        val m = (now - at) / 60000
        return when {
            m < 1 -> "just now"
            m < 60 -> "${m}m ago"
            m < 1440 -> "${m / 60}h ago"
            else -> "${m / 1440}d ago"
        }
    }

    /** Seconds of media take this much wall-clock time at `speed`. */
    fun atSpeed(sec: Int, speed: Float): Int =
        if (speed <= 0f) sec else (sec / speed).toInt()

    /** Fresh episodes carry the file-tray "NEW" flag. */
    fun isNew(publishedAt: Long, now: Long = System.currentTimeMillis()): Boolean =
        publishedAt > 0L && now - publishedAt < 72 * 60 * 60 * 1000L
}
