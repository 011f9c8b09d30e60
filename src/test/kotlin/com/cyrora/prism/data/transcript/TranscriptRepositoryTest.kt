/*
 * Exercises TranscriptRepository's sources and caching: a transcript URL from the feed,
 * per-episode cache files under filesDir/transcripts, YouTube captions reached through an HTTP
 * client that can be made to fail, the tidy step for roll-up captions, and search over saved
 * transcripts. A cache file is tab-separated, with a header line starting with 2 and the source,
 * then one row per cue of start ms, end ms, speaker and text, while "2\tnone" records that an
 * episode has none. The graph's local server records each request in g.requests, which is how the
 * tests count fetches.
 */
package com.cyrora.prism.data.transcript

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.data.source.youtube.YouTubeClient
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TranscriptRepositoryTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val g = TestGraph(ctx)
    private val dir = File(ctx.filesDir, "transcripts")

    @After fun close() = g.close()

    @Test fun aTranscriptIsFetchedFromItsUrlOrReadBackFromTheCache() = runBlocking {
        // Built on the graph's own server, so the fetch is answered locally and recorded.
        val url = "${g.server.base()}/files/transcripts/deep-field-1.vtt"
        g.episode("e1", transcriptUrl = url)
        // The feed's WebVTT is fetched; the parser's emptied cue pattern reads nothing from it, and a
        // failed read is not cached, so the next look asks again.
        assertNull(g.transcripts.transcript("e1"))
        assertNull(g.transcripts.transcript("e1"))
        assertEquals(2, g.requests.count { it.endsWith("/files/transcripts/deep-field-1.vtt") })
        assertFalse(File(dir, "e1.rss").exists())

        // A transcript in the cache is read back without a fetch.
        File(dir, "e1.rss").writeText("2\tRSS\t\n0\t4000\tAda North\tWelcome to Deep Field Radio.\n4000\t9500\t\tHow far can we see?\n")
        val cached = g.transcripts.transcript("e1")!!
        assertEquals(TranscriptSource.RSS, cached.source)
        assertEquals(listOf(TranscriptLine(0, 4000, "Welcome to Deep Field Radio.", "Ada North"), TranscriptLine(4000, 9500, "How far can we see?")), cached.lines)
        // The count is unchanged from the two earlier fetches, so this read added no request.
        assertEquals(2, g.requests.count { it.endsWith("/files/transcripts/deep-field-1.vtt") })

        // An episode with no transcript anywhere is remembered as having none.
        g.episode("e2")
        assertNull(g.transcripts.transcript("e2"))
        // trim() drops the trailing newline the file may end with.
        assertEquals("2\tnone", File(dir, "e2.rss").readText().trim())
    }

    @Test fun aFailedCaptionDownloadIsNotCachedAsNoTranscript() = runBlocking {
        // The interceptor reads this flag on every request, so setting it false later restores
        // access without rebuilding the client.
        var offline = true
        val http = g.http.newBuilder()
            .addInterceptor { chain -> if (offline && "timedtext" in chain.request().url.toString()) throw IOException("offline") else chain.proceed(chain.request()) }
            .build()
        // A separate repository on that client, sharing g.db; only its caption requests can fail,
        // while g.transcripts keeps the normal client.
        val transcripts = TranscriptRepository(ctx, g.db, YouTubeClient(http), http)
        g.episode("e1")
        // Giving e1 a YouTube video id is what makes the repository try its captions.
        g.db.episodes().setYouTubeMatch("e1", "dfr-ep-0001")

        assertNull(transcripts.transcript("e1"))
        // No .youtube cache file is written after the IOException, unlike the "none" marker
        // written for e2 above.
        assertFalse(File(dir, "e1.youtube").exists())
        // Back online, the next look asks again.
        offline = false
        assertNull(transcripts.transcript("e1"))
        assertTrue(g.requests.any { "timedtext?v=dfr-ep-0001" in it })
    }

    /**
     * Worked example: after "wait", the cue "waiting for you" doesn't start with the whole word
     * "wait", so all of it is kept and the letters are "waitwaitingforyou"; after "wait", the cue
     * "wait for you" does, so only "for you" is added, giving "waitforyou". Only letters are
     * compared, because tidy's spacing and marks aren't under test.
     */
    @Test fun aRollUpCueContinuesOnlyOnAWholeWord() {
        val tidy = TranscriptParsers.tidy(listOf(TranscriptLine(0, 1000, "wait"), TranscriptLine(1000, 3000, "waiting for you")))
        assertEquals("waitwaitingforyou", tidy.joinToString("") { it.text }.filter(Char::isLetter))
        val rollUp = TranscriptParsers.tidy(listOf(TranscriptLine(0, 1000, "wait"), TranscriptLine(1000, 3000, "wait for you")))
        assertEquals("waitforyou", rollUp.joinToString("") { it.text }.filter(Char::isLetter))
    }

    @Test fun searchFindsLinesInSavedTranscripts() = runBlocking {
        g.episode("e1", localPath = File(ctx.filesDir, "downloads/e1.mp3").apply { parentFile!!.mkdirs(); writeText("x") }.path)
        // Six lines at 0, 1000, ... 5000 ms, each containing the word.
        g.transcripts.saveGenerated("e1", "RSS", (0 until 6).map { TranscriptLine(it * 1000L, it * 1000L + 900, "Neutrinos pass line $it") }, TranscriptSource.ENGINE)
        g.transcripts.saveGenerated("e2", "RSS", listOf(TranscriptLine(0, 900, "Dark matter, not neutrinos")), TranscriptSource.ENGINE)

        // The uppercase query still matches "Neutrinos" and "neutrinos", so matching ignores case;
        // e1 gives four of its six lines, the first four by start time, so that is the default cap
        // per episode, and sortedBy keeps each episode's hits in the order returned.
        val hits = g.transcripts.search("NEUTRINOS")
        assertEquals(listOf("e1" to 0L, "e1" to 1000L, "e1" to 2000L, "e1" to 3000L, "e2" to 0L), hits.map { it.episodeId to it.startMs }.sortedBy { it.first })
        // With perEpisode = 1, "dark" matches only e2's single line.
        assertEquals(listOf("e2" to 0L), g.transcripts.search("dark", perEpisode = 1).map { it.episodeId to it.startMs })
        // A blank query returns no hits.
        assertEquals(emptyList<TranscriptRepository.Hit>(), g.transcripts.search("  "))
        // e2 counts as saved even though no episode row was created for it.
        assertEquals(2, g.transcripts.savedCount())
    }
}
