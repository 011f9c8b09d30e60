package com.cyrora.prism.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.buildAnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Test

class TimestampsTest {
    @Test fun timestampsInShowNotesBecomeSeekLinks() {
        val notes = buildAnnotatedString {
            append("Intro 0:45, guest at 12:30, bonus 1:02:03, long 75:30, bad 1:75:00 and 3:61, late 2:00:00, ")
            pushLink(LinkAnnotation.Url("https://example.org/9:15"))
            append("9:15")
            pop()
        }
        val seeks = mutableListOf<Long>()

        val linked = notes.withTimestamps(Color.Red, durationMs = 5_000_000L) { seeks += it }

        val links = linked.getLinkAnnotations(0, linked.length).map { it.item }.filterIsInstance<LinkAnnotation.Clickable>()
        links.forEach { it.linkInteractionListener!!.onClick(it) }
        assertEquals(listOf(45_000L, 750_000L, 3_723_000L, 4_530_000L), seeks)
        // the existing URL link is kept, and an unknown duration drops nothing for length
        assertEquals(1, linked.getLinkAnnotations(0, linked.length).count { it.item is LinkAnnotation.Url })
        val unknownLength = AnnotatedString("at 2:00:00").withTimestamps(Color.Red, 0L) {}
        assertEquals(1, unknownLength.getLinkAnnotations(0, unknownLength.length).size)
    }
}
