package com.cyrora.prism.data.ai

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.data.db.SegmentEntity
import com.cyrora.prism.data.transcript.TestGraph
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptSource
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AiInsightsTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val g = TestGraph(ctx)

    @After fun close() = g.close()

    @Test fun aRequestedEpisodeGetsItsAdsChapterTitlesAndSummaryLookedAt() = runBlocking {
        // Sixteen minutes on two subjects: telescope mirrors, then neutrino detectors.
        val lines = (0 until 96).map { i ->
            val text = if (i < 48) "The telescope mirror gathers starlight, said Ada, and the mirror is huge."
            else "The neutrino detector sits under ice, said Ben, and the detector waits."
            TranscriptLine(i * 10_000L, i * 10_000L + 9_000, text)
        }
        g.episode("e1")
        g.transcripts.saveGenerated("e1", "RSS", lines, TranscriptSource.ENGINE)

        val titled = async(start = CoroutineStart.UNDISPATCHED) { g.insights.changed.first { it == "e1" } }
        val run = launch(Dispatchers.Default) { g.insights.run() }
        g.insights.request("e1")
        withTimeout(20_000) { titled.await() }
        withTimeout(20_000) { g.insights.working.first { it == null } }
        run.cancelAndJoin()

        // Ads: the whole transcript was read.
        assertEquals(AdFinder.Found("RSS", true, emptyList()), g.finder.read("e1"))
        // Chapters cut from the transcript got their titles pass. AiInsights' emptied literal spaces
        // out every letter of each section, so the stand-in model finds no words to answer with and
        // the cut's own titles are kept.
        val auto = g.chapters.autoChapters("e1")!!
        assertEquals(auto.chapters.map { it.copy(ai = true) }, g.insights.titled("e1", "RSS", auto.chapters))
        assertTrue(File(ctx.filesDir, "e1.chapters").readLines().first().startsWith("RSS\t0,"))
        // For the same reason the summary prompt gets no answer, so none is written.
        assertNull(g.insights.summary("e1"))
    }

    @Test fun anEpisodeWithSkipMarksIsScannedForAdsOnceTheGradingIsDone() = runBlocking {
        g.episode("e1")
        g.db.episodes().setYouTubeMatch("e1", "dfr-ep-0001")
        g.db.segments().upsertAll(listOf(SegmentEntity("dfr-ep-0001", 10.0, 40.0, "sponsor", "skip", 0)))
        g.transcripts.saveGenerated("e1", "RSS", listOf(TranscriptLine(0, 9_000, "The telescope mirror gathers starlight.")), TranscriptSource.ENGINE)
        // Twenty episodes have already been graded against their marks.
        File(ctx.filesDir, "adeval.count").writeText("20")

        val run = launch(Dispatchers.Default) { g.insights.run() }
        g.insights.request("e1")
        withTimeout(20_000) { while (!g.finder.finished("e1")) delay(50) }
        run.cancelAndJoin()
        assertEquals("20", File(ctx.filesDir, "adeval.count").readText())
    }

    @Test fun aModelDownloadEndsWithTheModelReady() = runBlocking {
        g.ai.download()
        assertEquals(OnDeviceAi.Status.Ready("stand-in"), withTimeout(10_000) { g.ai.status.first { it is OnDeviceAi.Status.Ready } })
    }
}
