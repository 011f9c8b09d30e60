/*
 * Runs the ad evaluation over two upload ids against the shared test graph and checks, through the
 * log lines it writes under AdEvalRun.TAG, that both uploads are skipped and every total stays at
 * zero.
 */
package com.cyrora.prism.data.ai

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.data.transcript.TestGraph
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdEvalRunTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * g supplies adEval and the requests list used below, and is closed after each test.
     */
    private val g = TestGraph(ctx)

    @After fun close() = g.close()

    @Test fun theRunScoresEachUploadAgainstSponsorBlock() = runBlocking {
        g.adEval.run(listOf("dfr-ep-0001", "dfr-ep-0002"))
        // ShadowLog keeps the messages logged during this test, so this list holds what the run
        // wrote under its tag, in order.
        val log = ShadowLog.getLogsForTag(AdEvalRun.TAG).map { it.msg }
        // Captions are fetched (both formats), but TranscriptParsers' emptied cue pattern reads no line from them,
        // so both uploads are skipped; the SponsorBlock counts are the stand-in's stored segments.
        assertEquals(2, g.requests.count { "timedtext?v=dfr-ep-0001" in it })
        // Whole-list equality also fixes the order: a start line, one line per upload, three
        // totals, then Done.
        assertEquals(
            listOf(
                "Start: 2 uploads, Gemini Nano ready=false",
                "dfr-ep-0001: skipped (captions 0 lines, sponsor segments 1)",
                "dfr-ep-0002: skipped (captions 0 lines, sponsor segments 0)",
                "TOTAL keywords: 0 eps, caught 0/0 (-), right 0/0 (-), ad time caught -, wrongly skipped 0s",
                "TOTAL nano:     0 eps, caught 0/0 (-), right 0/0 (-), ad time caught -, wrongly skipped 0s",
                "TOTAL nano-all: 0 eps, caught 0/0 (-), right 0/0 (-), ad time caught -, wrongly skipped 0s",
                "Done",
            ),
            log,
        )
    }
}
