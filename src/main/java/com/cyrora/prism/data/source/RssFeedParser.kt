package com.cyrora.prism.data.source

import android.content.Context
import android.util.Xml
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.InputStream
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches a podcast feed and parses it with XmlPullParser.
 */
class RssFeedParser @Inject constructor(
    private val http: OkHttpClient,
    @ApplicationContext context: Context,
) : FeedParser {

    // A disk cache for feed fetches: every request is revalidated with a
    // conditional GET, and when the server answers 304 the caller may skip
    // re-parsing. The versioned dir keeps an ETag cached by an older parser
    // version from answering 304.
    private val feedHttp: OkHttpClient = http.newBuilder()
        .cache(Cache(File(context.cacheDir, "feeds-v$PARSE_VERSION"), 50L * 1024 * 1024))
        .build()

    /**
     * Cache dirs from earlier PARSE_VERSION values. When PARSE_VERSION is bumped, the previous
     * versioned dir belongs in this list, or it stays on disk.
     */
    private val oldCaches = listOf(
        File(context.cacheDir, "feeds"),
        File(context.cacheDir, "feeds-v2"),
        File(context.cacheDir, "feeds-v3"),
    )

    /**
     * Two first calls racing can both delete. That does no harm, because each deletion is wrapped
     * in runCatching.
     */
    @Volatile private var cleaned = false

    /**
     * With skipUnchanged false, load never returns null, so the !! cannot throw.
     */
    override suspend fun fetch(feedUrl: String): ParsedFeed = load(feedUrl, false)!!

    /**
     * Null means the server answered 304 for the cached copy, so re-parsing can be skipped.
     */
    override suspend fun fetchIfChanged(feedUrl: String): ParsedFeed? = load(feedUrl, true)

    private suspend fun load(feedUrl: String, skipUnchanged: Boolean): ParsedFeed? = withContext(Dispatchers.IO) {
        if (!cleaned) {
            cleaned = true
            oldCaches.forEach { runCatching { it.deleteRecursively() } }
        }
        val request = Request.Builder()
            .url(feedUrl)
            .header("User-Agent", USER_AGENT)
            // Always revalidate with the server; a cached copy is only
            // served after a 304.
            .cacheControl(CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build())
            .build()
        // execute() blocks, hence the IO dispatcher. A revalidated hit arrives as the cached 200
        // with a 304 networkResponse, so isSuccessful still holds.
        feedHttp.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) error("Feed request failed: ${resp.code}")
            if (skipUnchanged && resp.networkResponse?.code == 304) return@withContext null
            val body = checkNotNull(resp.body) { "Empty feed" }
            parse(body.byteStream())
        }
    }

    /**
     * Runs on the caller's thread; the stream is read but not closed here.
     */
    fun parse(input: InputStream): ParsedFeed =
        FeedParsing.parse(Xml.newPullParser(), input)

    companion object {
        const val USER_AGENT = "Prism/1.0 (Android podcast app)"

        /**
         * The parsing logic's version, and the feed cache's namespace. Bump
         * whenever a change means parsed results can differ from what was parsed
         * before; the fresh cache dir makes an unflushed ETag unable to 304.
         */
        const val PARSE_VERSION = 4

        fun parseDuration(raw: String): Int = FeedParsing.parseDuration(raw)

        fun parseDate(raw: String): Long = FeedParsing.parseDate(raw)
    }
}
