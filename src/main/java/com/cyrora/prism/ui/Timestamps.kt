/*
 * Turns m:ss and h:mm:ss times in styled text into bold clickable links that pass the time in
 * milliseconds to a seek callback, skipping invalid times, times past a known duration, and
 * matches overlapping an existing link.
 */
package com.cyrora.prism.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight

// Timestamps in text: rendered as bold tappable links that seek the player to that moment. Matches m:ss and h:mm:ss.
private val TIMESTAMP = Regex("(?<![\\d:])(?:(\\d{1,2}):)?(\\d{1,2}):(\\d{2})(?![\\d:])")

/**
 * For m:ss the hours group is empty, giving 0; 1:02:03 yields (3600+120+3)*1000 = 3723000.
 */
private fun toMs(m: MatchResult): Long? {
    val h = m.groupValues[1].toIntOrNull() ?: 0
    val min = m.groupValues[2].toInt()
    val s = m.groupValues[3].toInt()
    // Minutes over 59 are allowed only without hours: 75:00 stays, 1:75:00 is dropped.
    if (s >= 60 || (m.groupValues[1].isNotEmpty() && min >= 60)) return null
    return ((h * 3600L) + (min * 60L) + s) * 1000L
}

fun AnnotatedString.withTimestamps(color: Color, durationMs: Long, onSeek: (Long) -> Unit): AnnotatedString {
    val existing = getLinkAnnotations(0, length)   // never put a seek link over an existing link
    return buildAnnotatedString {
        append(this@withTimestamps)
        TIMESTAMP.findAll(text).forEach { m ->
            val ms = toMs(m) ?: return@forEach
            // Zero or negative duration counts as unknown and sets no limit.
            if (durationMs > 0 && ms > durationMs) return@forEach
            if (existing.any { it.start < m.range.last + 1 && m.range.first < it.end }) return@forEach
            addLink(LinkAnnotation.Clickable("t$ms", TextLinkStyles(SpanStyle(color = color, fontWeight = FontWeight.W700))) { onSeek(ms) }, m.range.first, m.range.last + 1)
        }
    }
}
