/*
 * Wraps NewPipe Extractor and OkHttp to search YouTube for channels and videos, list a channel's
 * uploads and livestreams or a playlist's items, and resolve a video to an audio stream with
 * captions and chapters. Each extractor call runs through io, which moves the work to the IO
 * dispatcher and lazily initializes NewPipe once, so callers need no setup call. Page walks
 * collect InfoItems and convert them with toVideo, which drops live, members-only, paid and
 * upcoming entries. Resolved streams are cached per video id until shortly before their URLs
 * expire, and download then fetches the chosen audio in ranged chunks.
 */
package com.cyrora.prism.data.source.youtube

import android.util.Log
import com.cyrora.prism.data.db.Chapter
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.schabi.newpipe.extractor.Image
import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.MediaFormat
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.Page
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.channel.ChannelInfo
import org.schabi.newpipe.extractor.channel.ChannelInfoItem
import org.schabi.newpipe.extractor.channel.tabs.ChannelTabInfo
import org.schabi.newpipe.extractor.localization.ContentCountry
import org.schabi.newpipe.extractor.localization.Localization
import org.schabi.newpipe.extractor.playlist.PlaylistInfo
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem
import org.schabi.newpipe.extractor.search.SearchInfo
import org.schabi.newpipe.extractor.services.youtube.YoutubeParsingHelper
import org.schabi.newpipe.extractor.stream.AudioStream
import org.schabi.newpipe.extractor.stream.AudioTrackType
import org.schabi.newpipe.extractor.stream.ContentAvailability
import org.schabi.newpipe.extractor.stream.DeliveryMethod
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.StreamType

// Everything YouTube goes through here: finding channels and reading a channel's uploads,
// and turning a video page into a playable audio URL. It wraps NewPipe Extractor.
@Singleton
class YouTubeClient @Inject constructor(
    private val http: OkHttpClient,
) {
    @Volatile private var initialized = false

    private val yt get() = ServiceList.YouTube

    /**
     * Double-checked locking: the first check skips the monitor once initialized, the second keeps
     * two threads that both saw false from initializing twice. The extractor is set to en-US
     * localization and US content country.
     */
    private fun ensureInit() {
        if (initialized) return
        synchronized(this) {
            if (!initialized) {
                NewPipe.init(NewPipeDownloader(http), Localization("en", "US"), ContentCountry("US"))
                initialized = true
            }
        }
    }

    // ── Search ──────────────────────────────────────────────────────────────────────────

    suspend fun searchChannels(query: String, limit: Int = 5): List<YtChannel> = io {
        // The content filter limits results to channels, and only the first result page is read,
        // so fewer than limit channels can come back even when more exist.
        val handler = yt.searchQHFactory.fromQuery(query, listOf("channels"), "")
        val info = SearchInfo.getInfo(yt, handler)
        info.relatedItems.filterIsInstance<ChannelInfoItem>().take(limit).map {
            YtChannel(it.url, it.name, it.subscriberCount, bestImage(it.thumbnails))
        }
    }

    suspend fun searchVideos(query: String, limit: Int = 15): List<YtVideo> = io {
        val handler = yt.searchQHFactory.fromQuery(query, listOf("videos"), "")
        val info = SearchInfo.getInfo(yt, handler)
        // toVideo runs before take, so skipped entries such as live streams or items without an id
        // don't use up the limit.
        info.relatedItems.mapNotNull { toVideo(it) }.take(limit)
    }

    suspend fun channel(url: String): YtChannel = io {
        val c = ChannelInfo.getInfo(yt, url)
        // Falls back to the requested URL when the extractor gives none; the widest avatar becomes
        // the image.
        YtChannel(c.url ?: url, c.name, c.subscriberCount, bestImage(c.avatars))
    }

    // Accepts a video link (resolved to the channel that posted it), a channel URL,
    // a handle or a search query.
    suspend fun resolveChannel(input: String): List<YtChannel> {
        val query = input.trim()
        if (query.isEmpty()) return emptyList()

        // True for any youtube.com or youtu.be link, channel links included; videoId then tells
        // video links apart from channel links.
        val videoUrl = query.contains("youtube.com", ignoreCase = true) ||
                query.contains("youtu.be", ignoreCase = true)
        if (videoUrl && videoId(query) != null) {
            // Loads the whole video page only to read its uploader URL. A failing channel lookup
            // becomes an empty list, while a failing video lookup throws.
            val owner = io { StreamInfo.getInfo(yt, watchUrl(videoId(query)!!)).uploaderUrl }
            return listOfNotNull(owner?.let { runCatching { channel(it) }.getOrNull() })
        }
        // A channel URL of some other shape (/c/, /user/).
        if (videoUrl) return listOf(channel(if (query.startsWith("http", true)) query else "https://$query"))
        // A bare handle.
        if (query.startsWith("@") && !query.contains(' ')) {
            return listOf(channel("https://www.youtube.com/$query"))
        }
        // Free text returns up to eight search results instead of the default five.
        return searchChannels(query, 8)
    }

    // ── Channel videos ──────────────────────────────────────────────────────────────────

    // stopBefore set -> page until the videos are older than it. null -> walk up to the
    // page cap.
    suspend fun channelUploads(
        channelUrl: String,
        stopBefore: Long?,
        maxPages: Int = 8,
    ): List<YtVideo> = io {
        // Loaded once and shared by both tab walks; a failure here is outside the try below, so it
        // reaches the caller instead of being logged.
        val channel = ChannelInfo.getInfo(yt, channelUrl)
        // Keyed by video id with insertion order kept; putIfAbsent keeps the first entry for a
        // video seen twice, so results come in the order found, videos tab first.
        val seen = LinkedHashMap<String, YtVideo>()
        // The "videos" tab is walked up to maxPages, the "livestreams" tab up to 2 pages.
        for (filter in listOf("videos", "livestreams")) {
            // A channel lacking the tab skips it without logging.
            val tab = channel.tabs.firstOrNull { filter in it.contentFilters } ?: continue
            val pageCap = if (filter == "videos") maxPages else 2
            try {
                val tabInfo = ChannelTabInfo.getInfo(yt, tab)
                var items = tabInfo.relatedItems
                var next = tabInfo.nextPage
                // Only seeds totalItems from the first page; later pages add their own size.
                val itemCount = { items.size }
                var totalItems = itemCount()
                // Oldest upload time across all pages of this tab, used only in the log line.
                var oldest: Long? = null
                var pages = 1

                while (true) {
                    val parsed = items.mapNotNull { toVideo(it) }
                    parsed.forEach { seen.putIfAbsent(it.id, it) }
                    val oldestOnPage = parsed.mapNotNull { it.uploadedAt }.minOrNull()
                    if (oldestOnPage != null) oldest = minOf(oldestOnPage, oldest ?: oldestOnPage)
                    // The stop fires when any video on the page is older than stopBefore, and that
                    // page's videos are still kept. Example: stopBefore 1000 and a page with times
                    // 1500 and 900 give oldestOnPage 900 < 1000, so the walk ends after storing
                    // both. A page with no upload times never triggers it.
                    val reachedStop = stopBefore != null && oldestOnPage != null &&
                            oldestOnPage < stopBefore
                    val more = next

                    // Reaching the cutoff is reported ahead of the page cap, and a missing or
                    // invalid next page counts as end of tab. With maxPages 8 the videos tab reads
                    // the first page plus at most 7 more.
                    if (reachedStop || more == null || !Page.isValid(more) || pages >= pageCap) {
                        val stoppedBy = when {
                            reachedStop -> "reached the oldest episode"
                            pages >= pageCap -> "page limit"
                            else -> "end of tab"
                        }
                        // Age is in whole days: milliseconds since the oldest upload divided by
                        // 86,400,000 ms per day.
                        Log.i(
                            TAG,
                            "Tab $filter: $totalItems items on $pages pages" +
                                    (oldest?.let { " back to ${(System.currentTimeMillis() - it) / 86_400_000}d ago" }
                                        ?: "") +
                                    ", stopped: $stoppedBy",
                        )
                        break
                    }
                    // The next page's items replace items and are parsed on the next loop pass.
                    val page = ChannelTabInfo.getMoreItems(yt, tab, more)
                    items = page.items
                    next = page.nextPage
                    pages++
                    totalItems += items.size
                }
            } catch (e: Throwable) {
                // One tab failing should not throw away the other's videos.
                Log.w(TAG, "Channel tab $filter failed for $channelUrl", e)
            }
        }
        seen.values.toList()
    }

    // ── Shows with their own playlist ───────────────────────────────────────────────────

    companion object {
        /**
         * Size of each ranged request in download, 8 MiB or 8,388,608 bytes.
         */
        const val CHUNK_BYTES = 8L * 1024 * 1024

        private const val TAG = "YouTubeClient"

        /**
         * Captures the 11-character id after v=, youtu.be/, /shorts/, /live/ or /embed/; the first
         * match in the string wins.
         */
        private val ID = Regex(
            """(?:v=|youtu\.be/|/shorts/|/live/|/embed/)([A-Za-z0-9_-]{11})""",
        )

        /**
         * Null when nothing matches, as for channel or handle URLs.
         */
        fun videoId(url: String): String? = ID.find(url)?.groupValues?.get(1)

        fun watchUrl(videoId: String) = "https://www.youtube.com/watch?v=$videoId"

        // Value of a query parameter in a URL, or null when it is absent.
        fun param(url: String, name: String): String? =
            Regex("[?&]${Regex.escape(name)}=([^&]*)").find(url)?.groupValues?.get(1)

        // Pages of the Playlists tab that are searched for a show's playlists.
        private const val MAX_PLAYLIST_PAGES = 3

        // True for hosts serving YouTube media (googlevideo).
        fun isYouTubeMedia(host: String?) =
            host != null && host.endsWith("googlevideo.com")

        // Streaming URLs of the visionOS client get its user agent; everything else a
        // desktop browser's.
        fun userAgentFor(url: String): String =
            if (YoutubeParsingHelper.isVisionOsStreamingUrl(url)) {
                YoutubeParsingHelper.getVisionOsUserAgent(null)
            } else {
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:140.0) Gecko/20100101 Firefox/140.0"
            }
    }

    // Looks through the channel's Playlists tab for playlists whose title contains every
    // word of the show's title, and returns up to three of their URLs.
    suspend fun showPlaylists(channelUrl: String, showTitle: String): List<String> = io {
        val channel = ChannelInfo.getInfo(yt, channelUrl)
        // No Playlists tab, or a title with no tokens, gives an empty list without paging; without
        // the token check, containsAll on an empty set would match every playlist.
        val tab = channel.tabs.firstOrNull { "playlists" in it.contentFilters } ?: return@io emptyList()
        val titleTokens = EpisodeMatching.tokens(showTitle)
        if (titleTokens.isEmpty()) return@io emptyList()
        val urls = mutableListOf<String>()
        val firstPage = ChannelTabInfo.getInfo(yt, tab)
        var items = firstPage.relatedItems
        var next = firstPage.nextPage
        var page = 1

        while (true) {
            for (item in items.filterIsInstance<PlaylistInfoItem>()) {
                // Every title token must appear among the playlist name's tokens, in any order and
                // with extra words allowed; a null name is tokenized as an empty string.
                if (EpisodeMatching.tokens(item.name.orEmpty()).containsAll(titleTokens)) {
                    urls += item.url
                }
            }
            val more = next
            // At most MAX_PLAYLIST_PAGES (3) pages are read, and all matches are gathered before
            // the cut to three, so the first three in tab order win.
            if (more == null || !Page.isValid(more) || page >= MAX_PLAYLIST_PAGES) break
            val nextPage = ChannelTabInfo.getMoreItems(yt, tab, more)
            items = nextPage.items
            next = nextPage.nextPage
            page++
        }
        urls.take(3)
    }

    // ── Playlist videos ─────────────────────────────────────────────────────────────────

    suspend fun playlistVideos(url: String, maxPages: Int = 10): List<YtVideo> = io {
        val playlist = PlaylistInfo.getInfo(yt, url)
        val out = mutableListOf<YtVideo>()
        out += playlist.relatedItems.mapNotNull { toVideo(it) }
        var next = playlist.nextPage
        var page = 1
        // The first page counts as page 1, so maxPages 10 reads it plus up to 9 more; unlike
        // channelUploads there is no date cutoff and repeated videos are kept.
        while (next != null && Page.isValid(next) && page < maxPages) {
            val juniorPage = PlaylistInfo.getMoreItems(yt, url, next)
            out += juniorPage.items.mapNotNull { toVideo(it) }
            next = juniorPage.nextPage
            page++
        }
        out
    }

    // ── Resolving a video to a playable stream ──────────────────────────────────────────

    private val streams = ConcurrentHashMap<String, YtStream>()

    // Cached until the stream's URLs expire; forceRefresh skips the cache.
    suspend fun stream(videoId: String, forceRefresh: Boolean = false): YtStream {
        val now = System.currentTimeMillis()
        // A hit counts only while expiresAt is still ahead; a stale entry stays until the fresh
        // fetch overwrites it.
        if (!forceRefresh) streams[videoId]?.let { if (it.expiresAt > now) return it }
        return io {
            val info = StreamInfo.getInfo(yt, watchUrl(videoId))
            val audio = pickAudio(info.audioStreams)
            val captions = info.subtitles.mapNotNull { s ->
                val url = s.content ?: return@mapNotNull null
                YtCaptionTrack(url, s.languageTag.orEmpty(), s.isAutoGenerated)
            }
            // googlevideo URLs carry their own expiry; a 30-minute margin is kept.
            val expire =
                audio?.url?.let { param(it, "expire")?.toLongOrNull()?.times(1000) }
                    ?: (now + 90 * 60_000)
            // The expire parameter is in seconds, hence times 1000; without audio or the parameter
            // the fallback is 90 minutes from now. Example: expire 5000 gives 5,000,000 ms and
            // expiresAt 3,200,000; the fallback leaves 60 minutes. A failure reading segments
            // gives no chapters instead of failing the stream, and chapters are sorted by start
            // second.
            val ytStream = YtStream(
                videoId = videoId,
                durationSec = info.duration.toInt(),
                audio = audio,
                captions = captions,
                expiresAt = expire - 30 * 60_000,
                chapters = runCatching { info.streamSegments.map { Chapter(it.startTimeSeconds, it.title) }.sortedBy { it.startSec } }
                    .getOrDefault(emptyList()),
            )
            // Concurrent callers for one id may both fetch; the later write replaces the earlier
            // one.
            streams[videoId] = ytStream
            ytStream
        }
    }

    /**
     * The next stream call for this id then fetches again.
     */
    fun invalidate(videoId: String) { streams.remove(videoId) }

    // Plain GET of a text resource such as a caption file.
    suspend fun fetchText(url: String): String = io {
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:140.0) Gecko/20100101 Firefox/140.0")
            .build()
        // use closes the response; a non-2xx code throws IOException, and a missing body yields an
        // empty string.
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body?.string().orEmpty()
        }
    }

    /**
     * Requires audio.contentLength. Writes to out without closing or flushing it and returns the
     * number of bytes written.
     */
    suspend fun download(
        audio: YtAudio,
        out: OutputStream,
        isStopped: () -> Boolean,
        onProgress: suspend (written: Long) -> Unit,
    ): Long = withContext(Dispatchers.IO) {
        // The file is fetched in ranged chunks; `rn` numbers the requests.
        val total = audio.contentLength ?: throw IOException("Unknown stream length")
        var written = 0L
        var lastReported = 0L
        var chunk = 0
        val buf = ByteArray(64 * 1024)
        // written doubles as the next range start, so each chunk begins where the bytes actually
        // received ended.
        while (written < total) {
            // Checked only between chunks, so a stop waits for the current chunk to finish.
            if (isStopped()) throw IOException("Stopped")
            // Inclusive end byte. Example: total 20,000,000 gives ranges 0-8388607,
            // 8388608-16777215 and 16777216-19999999 with rn 0, 1 and 2.
            val end = minOf(written + CHUNK_BYTES, total) - 1
            // range and rn are joined with &, so audio.url must already carry a query string.
            val url = "${audio.url}&range=$written-$end&rn=${chunk++}"
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", userAgentFor(audio.url))
                .build()
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                response.body!!.byteStream().use { input ->
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        written += n
                        // Reported once more than 1,000,000 bytes have arrived since the last
                        // report; the final count reaches the caller only as the return value.
                        if (written - lastReported > 1_000_000) { lastReported = written; onProgress(written) }
                    }
                }
            }
        }
        written
    }

    private fun pickAudio(streams: List<AudioStream>): YtAudio? {
        // Only direct progressive HTTP URLs are kept, which the ranged download needs; when no
        // stream is untyped or original, every remaining one stays eligible.
        val usable = streams
            .filter { it.isUrl && it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP }
            // Prefer the original audio track over dubs.
            .let { all ->
                val original = all.filter {
                    it.audioTrackType == null || it.audioTrackType == AudioTrackType.ORIGINAL
                }
                original.ifEmpty { all }
            }
        // Prefer m4a, then WebM audio, then anything, each by highest bitrate.
        val best = usable.filter { it.format == MediaFormat.M4A }.maxByOrNull { it.averageBitrate }
            ?: usable.filter { it.format == MediaFormat.WEBMA_OPUS || it.format == MediaFormat.WEBMA }
                .maxByOrNull { it.averageBitrate }
            ?: usable.maxByOrNull { it.averageBitrate }
            ?: return null
        // contentLength comes from the clen URL parameter, and download rejects a stream without
        // it; a null format is reported as audio/mp4.
        return YtAudio(
            url = best.content,
            mimeType = best.format?.mimeType ?: "audio/mp4",
            bitrate = best.averageBitrate,
            contentLength = param(best.content, "clen")?.toLongOrNull(),
        )
    }

    private fun bestImage(images: List<Image>?): String? {
        val im = images?.maxByOrNull { it.width }?.url ?: return null
        return if (im.startsWith("//")) "https:$im" else im
    }

    private fun toVideo(item: InfoItem): YtVideo? {
        if (item !is StreamInfoItem) return null
        // Live streams have no audio to fetch.
        if (item.streamType == StreamType.LIVE_STREAM || item.streamType == StreamType.AUDIO_LIVE_STREAM) return null
        // Members-only, paid and upcoming videos are skipped; when availability cannot be
        // read the video is kept.
        val availability = runCatching { item.contentAvailability }.getOrNull()
        if (availability == ContentAvailability.MEMBERSHIP ||
            availability == ContentAvailability.PAID ||
            availability == ContentAvailability.UPCOMING
        ) return null
        // Items whose URL yields no 11-character id, or whose name is null, are dropped; a
        // negative duration is clamped to 0, and a missing upload date gives uploadedAt null and
        // dateApproximate true.
        val id = videoId(item.url) ?: return null
        val uploaded = item.uploadDate
        val video = YtVideo(
            id = id,
            title = item.name ?: return null,
            durationSec = item.duration.toInt().coerceAtLeast(0),
            uploadedAt = uploaded?.instant?.toEpochMilli(),
            dateApproximate = uploaded?.isApproximation ?: true,
            uploaderUrl = item.uploaderUrl,
        )
        return video
    }

    // Runs blocking extractor work on the IO dispatcher, initializing NewPipe first.
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) {
        // Runs before every block, so extractor calls always see an initialized NewPipe.
        ensureInit()
        block()
    }
}
