package com.cyrora.prism.data.ai

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.data.transcript.TestGraph
import com.cyrora.prism.data.transcript.TranscriptLine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdFinderTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val g = TestGraph(ctx)

    @After fun close() = g.close()

    /** Ten-second lines: [texts] from [atSec] on. */
    private fun lines(atSec: Int, vararg texts: String) =
        texts.mapIndexed { i, t -> TranscriptLine((atSec + 10L * i) * 1000, (atSec + 10L * i + 10) * 1000, t) }

    @Test fun keywordRulesFindSponsorReads() {
        val lines = lines(0, "Welcome back to Deep Field Radio.", "Galaxies far away glow faintly.") +
            lines(60, "This episode is brought to you by Acme.", "Use promo code FIELD at checkout.", "Back to galaxies.") +
            lines(300, "Thanks to everyone who wrote in about the sponsor question.") +
            lines(600, "You can sign up today", "at acme dot com slash field.", "Now, dark matter.")
        // Strong phrases mark a read alone, weak ones only two within a minute; a read lasts at least 15 s.
        assertEquals(
            listOf(AdFinder.Ad(60_000, 80_000), AdFinder.Ad(600_000, 620_000)),
            g.finder.keywordOnly(lines),
        )
        assertEquals(emptyList<AdFinder.Ad>(), g.finder.keywordOnly(lines(0, "A sponsor, once.")))
    }

    @Test fun theModelFindsAdsInTheChunksItReads() = runBlocking {
        val ad = lines(100, "Today is brought to you by Acme: use promo code FIELD for a discount.")
        // Enough talk to fill two of the model's windows; only the first has a keyword in it.
        val talk = (0 until 400).map { TranscriptLine(200_000L + it * 10_000, 210_000L + it * 10_000, "Galaxy $it glows faintly tonight.") }
        val transcript = lines(0, "Welcome back to Deep Field Radio.") + ad + talk
        g.ai.check()

        assertEquals(listOf(AdFinder.Ad(100_000, 110_000)) to "1/2 chunks", g.finder.aiAds(transcript, allChunks = false))
        assertEquals(listOf(AdFinder.Ad(100_000, 110_000)) to "2/2 chunks", g.finder.aiAds(transcript, allChunks = true))

        // A scan while the transcript is still being made uses the keyword rules; a complete one the model.
        g.finder.scanLines("e1", "RSS", transcript.take(2), complete = false)
        assertEquals(AdFinder.Found("RSS", false, listOf(AdFinder.Ad(100_000, 115_000))), g.finder.observe("e1").first())
        g.finder.scanLines("e1", "RSS", transcript, complete = true)
        assertEquals(AdFinder.Found("RSS", true, listOf(AdFinder.Ad(100_000, 110_000))), g.finder.observe("e1").first())
        assertTrue(g.finder.finished("e1"))
        // What was found is kept on disk for the next start.
        assertEquals(g.finder.read("e1"), AdFinder(ctx, g.ai, g.transcripts).read("e1"))
    }
}
