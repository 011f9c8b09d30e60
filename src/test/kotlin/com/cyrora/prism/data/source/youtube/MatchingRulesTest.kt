package com.cyrora.prism.data.source.youtube

import com.cyrora.prism.data.source.youtube.EpisodeMatching.Candidate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MatchingRulesTest {
    private val day = 86_400_000L
    private val jan1 = 1_735_689_600_000L // 2025-01-01T00:00Z

    private fun prep(title: String, sec: Int, at: Long?, approx: Boolean = false) =
        EpisodeMatching.prepare(Candidate(title, sec, at, approx), "The Daily")

    @Test fun titleNumbersLengthAndDateDecideAMatch() {
        // the show's name is stripped only while two words of the episode's own are left
        assertEquals(setOf("daily", "budget"), prep("The Daily: Budget", 0, null).tokens)
        assertEquals(setOf("budget", "talks", "stall"), prep("The Daily: Budget talks stall", 0, null).tokens)

        val episode = prep("#12: Budget talks stall", 3600, jan1)
        assertTrue(EpisodeMatching.score(episode, prep("Budget Talks Stall | The Daily #12", 3630, jan1 + day)).accepted)
        // another episode number sinks a good title
        assertFalse(EpisodeMatching.score(episode, prep("Budget talks stall (#13)", 1200, jan1 + day)).accepted)
        // a weak title passes on a near-equal length and date
        val weak = EpisodeMatching.score(episode, prep("Why budget deals fail in winter", 3590, jan1 + day / 2))
        assertTrue(weak.title < 0.34 && weak.accepted)
        // the same weak title a week off is refused
        assertFalse(EpisodeMatching.score(episode, prep("Why budget deals fail in winter", 3590, jan1 + 8 * day)).accepted)

        // length: full score within 3 %, none beyond 20 %, linear between; unknown is neutral
        assertEquals(1.0, EpisodeMatching.durationScore(3600, 3700), 1e-9)
        assertEquals(0.5, EpisodeMatching.durationScore(3600, 4014), 1e-9)
        assertEquals(0.0, EpisodeMatching.durationScore(3600, 4400), 1e-9)
        assertEquals(0.5, EpisodeMatching.durationScore(0, 4400), 1e-9)
        // an approximate date passes within 18 % of the episode's age
        val now = jan1 + 100 * day
        assertEquals(0.75, EpisodeMatching.dateScore(jan1, jan1 + 17 * day, true, now), 1e-9)
        assertEquals(0.0, EpisodeMatching.dateScore(jan1, jan1 + 19 * day, true, now), 1e-9)
        assertEquals(0.7, EpisodeMatching.dateScore(jan1, jan1 + 2 * day, false, now), 1e-9)

        // best pairs first, each video used once
        val assigned = EpisodeMatching.assign(
            mapOf("e12" to episode, "e13" to prep("#13: Budget talks resume", 3300, jan1 + 7 * day)),
            mapOf(
                "v12" to prep("The Daily #12 - Budget talks stall", 3610, jan1),
                "v13" to prep("The Daily #13 - Budget talks resume", 3290, jan1 + 7 * day),
            ),
        )
        assertEquals(mapOf("e12" to "v12", "e13" to "v13"), assigned)
    }

    private val lengths = listOf(3125, 2710, 3540, 2950, 4020, 3385, 2830, 3700)

    private fun episodes() = lengths.mapIndexed { i, sec -> DurationAlignment.Item("e$i", sec, jan1 + i * 7 * day) }

    @Test fun lengthSequenceAlignsUploadsWithAConsistentOffset() {
        val now = jan1 + 90 * day
        // uploads a day late and 25 s longer, plus a short clip that takes no part
        val videos = lengths.mapIndexed { i, sec -> DurationAlignment.Item("v$i", sec + 25, jan1 + i * 7 * day + day) } +
            DurationAlignment.Item("clip", 60, jan1 + 3 * day)
        val pairs = DurationAlignment.align(episodes(), videos, now)
        assertEquals(lengths.indices.associate { "e$it" to "v$it" }, pairs)
        assertEquals(25.0, DurationAlignment.lastOffset!!.first, 1e-9)

        // lengths that share no offset give nothing, and clear the offset
        val unrelated = listOf(1900, 5200, 2400, 4700, 1300, 6100, 3000, 2000)
            .mapIndexed { i, sec -> DurationAlignment.Item("v$i", sec, jan1 + i * 7 * day + day) }
        assertEquals(emptyMap<String, String>(), DurationAlignment.align(episodes(), unrelated, now))
        assertNull(DurationAlignment.lastOffset)
        // uploads outside the date window never pair
        val late = videos.map { it.copy(at = it.at!! + 30 * day) }
        assertEquals(emptyMap<String, String>(), DurationAlignment.align(episodes(), late, now))

        // an upload may lead its episode by 3 days and trail it by the lag, widened for approximate dates
        assertTrue(DurationAlignment.datePlausible(jan1, jan1 - 3 * day, false, now, 6))
        assertFalse(DurationAlignment.datePlausible(jan1, jan1 + 7 * day, false, now, 6))
        assertTrue(DurationAlignment.datePlausible(jan1, jan1 + 13 * day, true, jan1 + 20 * day, 6))
    }
}
