package com.cyrora.prism.data.work

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import com.cyrora.prism.data.transcript.TestGraph
import com.cyrora.prism.data.update.UpdateCheckWorker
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
class WorkersTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val g = TestGraph(ctx)

    @After fun close() = g.close()

    /** Each worker as it is scheduled, made by the worker factory and run. */
    @Test fun eachWorkerDoesItsWork() = runBlocking {
        val (show, episodes) = g.app.follow("deep-field")
        val db = g.db

        // A new episode in the feed arrives on the periodic refresh.
        g.app.standIn.feedFile("deep-field").let { it.writeText(it.readText().replaceFirst("<item>", NEW_ITEM)) }
        RefreshWorker.schedule(ctx)
        assertEquals(Result.success(), g.run("refresh-feeds"))
        assertEquals(episodes.size + 1, db.episodes().byShow(show).size)

        // A download lands in the downloads folder and queues the waveform and transcript passes.
        val id = episodes.last()
        g.app.downloads.enqueue(id)
        assertEquals(Result.success(), g.run("download-$id"))
        assertEquals(3, db.episodes().get(id)!!.downloadState)
        assertTrue(g.unique("waveforms").isNotEmpty() && g.unique("transcripts").isNotEmpty())
        assertEquals(Result.success(), g.run("waveforms"))
        assertEquals(Result.success(), g.run("transcripts"))

        // The show is matched to its YouTube channel, then rechecked; nothing waits for YouTube.
        g.app.youtube.scheduleMatch(show)
        assertEquals(Result.success(), g.run("yt-match-$show"))
        assertEquals("@deepfieldradio", db.shows().get(show)!!.youtubeChannelId?.substringAfterLast('/'))
        YouTubeRecheckWorker.schedule(ctx)
        assertEquals(Result.success(), g.run("youtube-recheck"))
        YouTubeWaitWorker.schedule(ctx)
        assertEquals(Result.success(), g.run("youtube-wait"))

        UpdateCheckWorker.schedule(ctx, 24)
        assertEquals(Result.success(), g.run("update-check"))
    }

    private companion object {
        const val NEW_ITEM = "<item><title>Fresh</title><guid>fresh-1</guid><pubDate>Mon, 01 Dec 2025 10:00:00 GMT</pubDate>" +
            "<enclosure url=\"{base}/files/audio/tone.wav\" type=\"audio/wav\" length=\"100\"/></item><item>"
    }
}
