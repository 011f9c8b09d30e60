package com.cyrora.prism.data.repo

import android.content.Context

import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.source.DirectoryResult
import com.cyrora.prism.data.source.DirectorySearch
import com.cyrora.prism.data.source.ITunesDirectorySearch
import com.cyrora.prism.palette.PaletteRepository

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * Discover charts: trending shows and trending episodes from the
 * directory, plus the personalized for-you row, each cached on disk
 * with a stale-while-revalidate window and cover-warmed on refresh.
 */
@Singleton
class DiscoverRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val directory: DirectorySearch,
    private val palettes: PaletteRepository,
    private val db: PrismDatabase,
) {
    private val file = File(context.filesDir, "discover_charts.json")
    private val forYouFile = File(context.filesDir, "discover_foryou.json")
    private val genresFile = File(context.filesDir, "show_genres.json")
    private val lock = Mutex()
    @Volatile private var memory: DiscoverCharts? = null
    @Volatile private var forYouMemory: DiscoverCharts? = null

    suspend fun cached(): DiscoverCharts? = memory ?: withContext(Dispatchers.IO) {
        runCatching { decode(JSONObject(file.readText())) }.getOrNull()
    }?.also { memory = it }

    fun isStale(charts: DiscoverCharts?): Boolean {
        charts ?: return true
        return System.currentTimeMillis() - charts.fetchedAt > STALE_MS
    }

    suspend fun fetch(): DiscoverCharts = lock.withLock {
        val shows = directory.trending()
        val seen = shows.mapTo(HashSet()) { it.feedUrl }
        val playing = runCatching { directory.trendingEpisodes() }
            .getOrDefault(emptyList())
            // drop episodes of shows already charting, keep the top 20
            .filter { it.feedUrl !in seen }
            .take(20)
        val charts = DiscoverCharts(shows, playing, System.currentTimeMillis())
        withContext(Dispatchers.IO) {
            val tmp = File(file.path + ".tmp")
            tmp.writeText(encode(charts).toString())
            tmp.renameTo(file)
        }
        memory = charts
        charts
    }

    /** SWR hygiene: refresh the stale charts and for-you row, then
     *  warm the covers of whatever was fetched. */
    suspend fun refreshIfStale() {
        val items = mutableListOf<DirectoryResult>()
        val charts = cached()
        if (isStale(charts)) {
            runCatching { fetch() }.getOrNull()?.let { items += it.rising + it.playing }
        }
        // personalized row too, so it stays SWR'd like everything else
        val forYou = cachedForYou()
        if (isStale(forYou)) {
            runCatching { fetchForYou() }.getOrNull()?.let { items += it.items }
        }
        items.forEach { res ->
            res.artUrl ?: return@forEach
            runCatching { palettes.paletteFor(res.artUrl, res.title) }
        }
    }

    // --- shows you'll love: from your library -----------------------
    // Built from the listen stats + subscriptions already on the
    // phone; the only network calls are directory searches, and the
    // result is a cached JSON list like every other Discover row.
    // Genres are resolved once per show and remembered — at most
    // [GENRE_LOOKUPS] new shows per refresh.

    suspend fun cachedForYou(): DiscoverCharts? = forYouMemory ?: withContext(Dispatchers.IO) {
        runCatching { decode(JSONObject(forYouFile.readText())) }.getOrNull()
    }?.also { forYouMemory = it }

    /** From a cache snapshot: the shows (cached) plus the matched
     *  genre names. */
    fun forYouOf(c: DiscoverCharts) = ForYou(c.rising, c.playing.map { it.title })

    /**
     * Fetch for-you: look up genres for the library, take your top 3
     * by listening time, search the directory for shows in each,
     * interleave the per-genre results, and drop anything you already
     * follow.
     */
    suspend fun fetchForYou(): ForYou = lock.withLock {
        val following = db.shows().following()
        val listenedMs = db.stats().observeByShow("0000")
            .first().associate { it.showId to it.listenedMs }
        val sortedFollowing = following.sortedByDescending { listenedMs[it.id] ?: 0L }
        val genres = showGenres(sortedFollowing)

        // top 3 genres weighted by *listening* (each followed show
        // contributes 1 plus its listened hours)
        val weights = HashMap<String, Double>()
        following.forEach { show ->
            val g = genres[show.id] ?: return@forEach
            if (g !in GENRE_IDS) return@forEach
            weights[g] = (weights[g] ?: 0.0) + 1.0 + (listenedMs[show.id] ?: 0L) / 3_600_000.0
        }
        val topGenres = weights.entries.sortedByDescending { it.value }
            .take(3).map { it.key }

        val followedFeeds = following.mapTo(HashSet()) { it.id }
        // round-robin the per-genre rankings so the union mixes all
        // top 3 instead of just the favorite's list
        val perGenre = topGenres.map { g ->
            runCatching { directory.search(g, GENRE_IDS.getValue(g), 30) }
                .getOrDefault(emptyList())
                .filter { it.feedUrl !in followedFeeds }
        }
        val picked = LinkedHashMap<String, DirectoryResult>()
        var i = 0
        while (picked.size < 18 && perGenre.any { i < it.size }) {
            perGenre.forEach { list -> list.getOrNull(i)?.let { picked.putIfAbsent(it.feedUrl, it) } }
            i++
        }

        val result = ForYou(picked.values.take(18).toList(), topGenres)
        // cache in the DiscoverCharts envelope so it shares the cache
        // + staleness machinery: the shows live in `rising`, and the
        // matched genres ride in `playing` as "genre:" rows
        val wire = DiscoverCharts(
            rising = result.items,
            playing = topGenres.map { g ->
                DirectoryResult(g, "", null, "genre:$g", g, null)
            },
            fetchedAt = System.currentTimeMillis(),
        )
        withContext(Dispatchers.IO) {
            val tmp = File(forYouFile.path + ".tmp")
            tmp.writeText(encode(wire).toString())
            tmp.renameTo(forYouFile)
        }
        forYouMemory = wire
        result
    }

    /** Cached show→genre map; resolves at most [GENRE_LOOKUPS] new
     *  shows per call and persists them afterwards. Matching is by
     *  feed URL first, then by case-insensitive title. */
    private suspend fun showGenres(shows: List<ShowEntity>): Map<String, String> {
        val json = withContext(Dispatchers.IO) {
            runCatching { JSONObject(genresFile.readText()) }.getOrElse { JSONObject() }
        }
        var lookups = 0
        for (show in shows) {
            if (json.has(show.id) || lookups >= GENRE_LOOKUPS) continue
            lookups++
            val found = runCatching { directory.search(show.title, null, 10) }.getOrNull()
                ?: continue   // offline: leave unresolved, retry next round
            val match = found.firstOrNull { it.feedUrl == show.id }
                ?: found.firstOrNull { it.title.equals(show.title, ignoreCase = true) }
            // shows without a matched genre get cached as "" so we
            // never re-ask about them
            json.put(show.id, match?.genre.orEmpty())
        }
        if (lookups > 0) withContext(Dispatchers.IO) { genresFile.writeText(json.toString()) }
        return buildMap { json.keys().forEach { put(it, json.getString(it)) } }
    }

    private fun encode(charts: DiscoverCharts) = JSONObject()
        .put("fetchedAt", charts.fetchedAt)
        .put("rising", JSONArray(charts.rising.map(::encode)))
        .put("playing", JSONArray(charts.playing.map(::encode)))

    private fun encode(r: DirectoryResult) = JSONObject()
        .put("title", r.title).put("author", r.author)
        .put("", r.artUrl).put("feedUrl", r.feedUrl)
        .put("genre", r.genre).put("episodeCount", r.episodeCount)
        .put("episodeTitle", r.episodeTitle)

    private fun decode(o: JSONObject) = DiscoverCharts(
        rising = decodeList(o.getJSONArray("rising")),
        playing = decodeList(o.getJSONArray("playing")),
        fetchedAt = o.getLong("fetchedAt"),
    )

    private fun decodeList(a: JSONArray) = (0 until a.length()).map { i ->
        val j = a.getJSONObject(i)
        DirectoryResult(
            title = j.getString("title"),
            author = j.optString("author"),
            artUrl = j.optStringOrNull(""),
            feedUrl = j.getString("feedUrl"),
            genre = j.optStringOrNull("genre"),
            episodeCount = if (j.has("episodeCount")) j.getInt("episodeCount") else null,
            episodeTitle = j.optStringOrNull("episodeTitle"),
        )
    }

    private fun JSONObject.optStringOrNull(key: String) =
        if (has(key) && !isNull(key)) getString(key) else null

    private companion object {
        // charts older than 20 hours are refetched
        const val STALE_MS = 20 * 60 * 60 * 1000L
        // new genre lookups per refresh
        const val GENRE_LOOKUPS = 12
        // genre name → directory genre id
        val GENRE_IDS = ITunesDirectorySearch.BROWSE_GENRES.toMap()
    }
}
