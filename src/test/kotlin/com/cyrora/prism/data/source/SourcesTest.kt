package com.cyrora.prism.data.source

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.data.db.DownloadState
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.data.source.youtube.NewPipeYouTubeMatcher
import com.cyrora.prism.data.source.youtube.YouTubeAudioSourceResolver
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.standin.StandInServer
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The sources as DataBinds binds them, on the shared OkHttpClient with the `prism.standin` setting
 * pointing the fixed hosts at the stand-in server, started here on a free loopback port.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SourcesTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val server = StandInServer.start(0, Path.of("stubs/standin-data"))
    private val http = run {
        System.setProperty("prism.standin", server.base())
        DataProvides.okHttp()
    }
    private val feedUrl = "${server.base()}/files/feeds/deep-field.xml"

    @After fun stop() {
        System.clearProperty("prism.standin")
        server.stop()
    }

    private val show = ShowEntity("deep", "Deep Field Radio", "Ada North", "", null, "feed", null)

    private fun episodes(feed: ParsedFeed) = feed.episodes.map {
        EpisodeEntity(it.guid, show.id, it.guid, it.itunesEpisode, it.season, it.title, it.publishedAt, it.durationSec,
            it.enclosureUrl, it.enclosureType, it.enclosureLength, it.artUrl, it.showNotesHtml, it.chaptersUrl,
            transcriptUrl = it.transcriptUrl)
    }

    @Test fun feedWithItunesAndPodcastTagsIsParsedAndUnchangedOnA304() = runBlocking {
        val feeds: FeedParser = RssFeedParser(http, ctx)
        val feed = feeds.fetchIfChanged(feedUrl)!!
        assertEquals("Deep Field Radio", feed.title)
        assertEquals("Ada North", feed.author)
        assertEquals("${server.base()}/files/art/deep-field.png", feed.artUrl)
        assertEquals(listOf(5, 4, 3, 2, 1), feed.episodes.map { it.itunesEpisode })
        assertEquals(listOf(3000, 3540, 3300, 2880, 3120), feed.episodes.map { it.durationSec })
        val four = feed.episodes[1]
        assertEquals("deep-field-4", four.guid)
        assertEquals(1739772000000L, four.publishedAt)
        assertEquals("${server.base()}/files/audio/tone.wav", four.enclosureUrl)
        assertEquals(16044L, four.enclosureLength)
        assertEquals(1, four.season)
        // the item's itunes:image, content:encoded over description, the chapters link
        assertEquals("${server.base()}/files/art/night-shift.png", four.artUrl)
        assertTrue(four.showNotesHtml.startsWith("<p>Gravitational waves"))
        assertEquals("${server.base()}/files/chapters/deep-field-4.json", four.chaptersUrl)
        // a VTT transcript wins over an SRT listed before it
        assertEquals("${server.base()}/files/transcripts/deep-field-1.vtt", feed.episodes[4].transcriptUrl)
        assertEquals("${server.base()}/files/transcripts/deep-field-2.json", feed.episodes[3].transcriptUrl)

        // the second fetch is revalidated: the server answers 304 and nothing is parsed again
        assertNull(feeds.fetchIfChanged(feedUrl))
        assertEquals(feed, feeds.fetch(feedUrl))
    }

    @Test fun directorySearchGenreBrowseAndCharts() = runBlocking {
        val directory: DirectorySearch = ITunesDirectorySearch(http)
        val found = directory.search("deep field").single()
        assertEquals(
            DirectoryResult("Deep Field Radio", "Ada North", "${server.base()}/files/art/deep-field.png", feedUrl, "Science", 5),
            found,
        )
        // genre browse: the genre's name as the term, its id as the filter
        assertEquals(listOf("Deep Field Radio", "Cell by Cell"), directory.search("Science", 1533).map { it.title })
        assertEquals(emptyList<DirectoryResult>(), directory.search("Science", 1318))
        // the charts come back in chart order, episodes tagged with their show
        assertEquals(listOf("Deep Field Radio", "The Ledger Hour", "Quiet Hours"), directory.trending(3).map { it.title })
        val episodes = directory.trendingEpisodes(4)
        assertEquals(listOf("Deep Field Radio", "Circuit Notes", "Cell by Cell"), episodes.map { it.title })
        assertEquals("#5: Telescopes at the Bottom of the Sea", episodes[0].episodeTitle)
    }

    @Test fun sponsorBlockSegmentsForAVideoId() = runBlocking {
        val provider: SegmentProvider = SponsorBlockSegmentProvider(http)
        val segments = provider.segments("dfr-ep-0001")
        // the other video in the same hash bucket is left out
        assertEquals(setOf("dfr-ep-0001"), segments.map { it.videoId }.toSet())
        assertEquals(
            listOf("intro" to "skip", "sponsor" to "skip", "filler" to "mute", "selfpromo" to "skip"),
            segments.map { it.category to it.action },
        )
        assertEquals(120.0 to 185.5, segments[1].startSec to segments[1].endSec)
        // no segments stored: the 404 reads as none
        assertEquals(emptyList<Any>(), provider.segments("dfr-ep-0002"))
    }

    @Test fun jsonChapters() = runBlocking {
        val chapters: ChapterSource = JsonChapterSource(http)
        val list = chapters.fetch("${server.base()}/files/chapters/deep-field-4.json")
        // toc:false is dropped and a fractional start truncated
        assertEquals(listOf(0 to "Intro", 420 to "LIGO in five minutes", 2100 to "What the chirp tells us"),
            list.map { it.startSec to it.title })
        assertEquals(emptyList<Any>(), chapters.fetch(null))
        assertEquals(emptyList<Any>(), chapters.fetch("${server.base()}/files/chapters/missing.json"))
    }

    @Test fun showAndEpisodesMatchedToTheirYouTubeVideos() = runBlocking {
        val matcher: YouTubeMatcher = NewPipeYouTubeMatcher(YouTubeClient(http))
        val episodes = episodes(RssFeedParser(http, ctx).fetch(feedUrl))

        // the channel carrying the feed's episodes wins over the one that only shares words of the name
        val channel = matcher.matchShow(show, episodes)!!
        assertEquals(YouTubeChannelRef("https://www.youtube.com/@deepfieldradio", "Deep Field Radio"), channel)

        val byEpisode = matcher.matchEpisodes(show, channel.url, episodes)
        assertEquals(
            (1..5).associate { "deep-field-$it" to "dfr-ep-000$it" },
            byEpisode,
        )
        // an episode already holding a video takes no part in the result
        val held = episodes.map { if (it.id == "deep-field-1") it.copy(youtubeVideoId = "dfr-ep-0001") else it }
        assertEquals(4, matcher.matchEpisodes(show, channel.url, held).size)
        assertEquals("dfr-ep-0003", matcher.matchEpisode(show, episodes.single { it.id == "deep-field-3" }))
    }

    @Test fun audioComesFromTheLocalFileThenYouTubeThenTheEnclosure() = runBlocking {
        val db = DataProvides.database(ctx)
        val yt = YouTubeClient(http)
        val audio: AudioSourceResolver = YouTubeAudioSourceResolver(yt, db)
        val local = File(ctx.filesDir, "downloads/e.wav").apply { parentFile!!.mkdirs(); writeText("x") }
        val base = EpisodeEntity("e", show.id, "g", 1, null, "Ep", 0, 3120, "https://feeds.test/e.mp3", null, 0, null,
            "", null, transcriptUrl = null, youtubeVideoId = "dfr-ep-0001")
        db.episodes().insertAll(listOf(base))
        val youtubeShow = show.copy(sourcePref = "YOUTUBE")
        val downloaded = base.copy(downloadState = DownloadState.DONE, localPath = local.path)

        // a YouTube download plays from the file, for either preference
        assertEquals(ResolvedAudio(local.toURI().toString(), AudioSource.YOUTUBE, "dfr-ep-0001"),
            audio.resolve(downloaded.copy(downloadSource = "YOUTUBE"), show))
        // streaming from YouTube when the show prefers it; the stream's URL carries its length and expiry
        val streamed = audio.resolve(base, youtubeShow)!!
        assertEquals(AudioSource.YOUTUBE, streamed.source)
        assertTrue(streamed.uri.startsWith("https://rr1---sn-standin.googlevideo.com/videoplayback?id=dfr-ep-0001"))
        assertEquals("YOUTUBE", db.episodes().get("e")!!.resolvedSource)
        assertEquals(16044L, yt.stream("dfr-ep-0001").audio!!.contentLength)
        // an RSS download plays from the file only for a show that doesn't prefer YouTube
        assertEquals(AudioSource.YOUTUBE, audio.resolve(downloaded, youtubeShow)!!.source)
        assertEquals(ResolvedAudio(local.toURI().toString(), AudioSource.RSS), audio.resolve(downloaded, show))
        // otherwise the enclosure, also when YouTube doesn't have the video
        assertEquals(ResolvedAudio(base.enclosureUrl, AudioSource.RSS), audio.resolve(db.episodes().get("e")!!, show))
        assertEquals(ResolvedAudio(base.enclosureUrl, AudioSource.RSS),
            audio.resolve(base.copy(youtubeVideoId = "nonexistent"), youtubeShow))
        assertEquals("RSS", db.episodes().get("e")!!.resolvedSource)
        // the forced-RSS resolver: the file while it exists, then the enclosure
        val rss: AudioSourceResolver = RssAudioSourceResolver()
        assertEquals(local.toURI().toString(), rss.resolve(downloaded, youtubeShow)!!.uri)
        local.delete()
        assertEquals(base.enclosureUrl, rss.resolve(downloaded, youtubeShow)!!.uri)
        db.close()
    }
}
