/*
 * Queries Apple's public iTunes Search and Lookup APIs and the marketing-tools chart RSS API, and
 * turns their JSON into DirectoryResult lists. Search sends one request. Both trending methods
 * first fetch a ranked chart, collect show ids, then send one batched lookup and put the hits back
 * into chart order. Every request goes through get, which runs the blocking OkHttp call on the IO
 * dispatcher and throws on a non-success status. All three public methods share
 * parseResultsWithIds and drop any later entry whose feed url repeats an earlier one.
 */
package com.cyrora.prism.data.source

import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** Podcast search + trending via the public Apple iTunes Search / marketing-tools RSS APIs. */
class ITunesDirectorySearch @Inject constructor(private val http: OkHttpClient) : DirectorySearch {

    override val name = "ITUNES"

    /**
     * A null genreId leaves the genreId parameter out of the query entirely, so results are not
     * filtered by genre.
     */
    override suspend fun search(term: String, genreId: Int?, limit: Int): List<DirectoryResult> {
        val url = "https://itunes.apple.com/search".toHttpUrl().newBuilder()
            .addQueryParameter("media", "podcast")
            .addQueryParameter("entity", "podcast")
            .addQueryParameter("term", term)
            .addQueryParameter("limit", limit.toString())
            .apply { genreId?.let { addQueryParameter("genreId", it.toString()) } }
            .build()
        // The parser already collapses results that share a collectionId; distinctBy then removes
        // different collections that share a feed url, keeping the first.
        return parseResults(get(url.toString())).distinctBy { it.feedUrl }
    }

    override suspend fun trending(limit: Int): List<DirectoryResult> {
        // Step 1 — ranked collection ids from the public chart RSS API.
        val chartJson = get("$CHARTS/top/$limit/podcasts.json")
        // The strict getJSONObject, getJSONArray and getString calls throw JSONException if the
        // chart shape is missing, so that failure reaches the caller.
        val ids = JSONObject(chartJson)
            .getJSONObject("feed")
            .getJSONArray("results")
            .let { arr -> (0 until arr.length()).map { arr.getJSONObject(it).getString("id") } }
        // This return skips the lookup request when the chart is empty, so no lookup is sent with
        // an empty id list.
        if (ids.isEmpty()) return emptyList()

        // Step 2 — batch-lookup those ids for feed urls + artwork, index hits by collectionId,
        // then re-order to the chart.
        val lookupUrl = "https://itunes.apple.com/lookup?id=${ids.joinToString(",")}&entity=podcast"
        val byId = parseResultsWithIds(get(lookupUrl))

        // Ids that the lookup omits, or that lack a feed url, are dropped, so the result can be
        // shorter than limit. For chart ids [5, 7, 9] and lookup hits 9 and 5, the result is [5,
        // 9].
        return ids.mapNotNull { byId[it] }.distinctBy { it.feedUrl }
    }

    /** Most-popular *episodes* (not shows) via the same marketing-tools chart, mapped back to each
     *  episode's parent show via iTunes lookup. */
    override suspend fun trendingEpisodes(limit: Int): List<DirectoryResult> {
        val chartJson = get("$CHARTS/top/$limit/podcast-episodes.json")
        val arr = JSONObject(chartJson).getJSONObject("feed").getJSONArray("results")
        // Ordered, deduped show ids parsed from each episode's url (…/id{SHOW_ID}…).
        val showIds = LinkedHashMap<String, String>() // showId -> episodeTitle (in chart order)
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // For a url containing "/id1234567?i=", the showId is "1234567". Episodes whose url
            // has no /id followed by digits are skipped.
            val showId = Regex("""/id(\d+)""").find(o.optString("url"))?.groupValues?.get(1) ?: continue
            // putIfAbsent keeps the title of the highest-ranked episode for each show, and the
            // LinkedHashMap keeps shows in the order they first appear.
            showIds.putIfAbsent(showId, o.optString("name"))
        }
        if (showIds.isEmpty()) return emptyList()
        val byId = parseResultsWithIds(get("https://itunes.apple.com/lookup?id=${showIds.keys.joinToString(",")}&entity=podcast"))
        return showIds.mapNotNull { (id, title) ->
            byId[id]?.copy(episodeTitle = title.ifBlank { null })
        }.distinctBy { it.feedUrl }
    }

    private fun parseResults(body: String): List<DirectoryResult> = parseResultsWithIds(body).values.toList()

    /** Parse an iTunes podcast-result body keyed by collectionId (preserves response order). */
    private fun parseResultsWithIds(body: String): LinkedHashMap<String, DirectoryResult> {
        val out = LinkedHashMap<String, DirectoryResult>()
        val results = JSONObject(body).optJSONArray("results") ?: return out
        for (i in 0 until results.length()) {
            val o = results.getJSONObject(i)
            // Results without a feed url are skipped, so they never reach any caller.
            val feedUrl = o.optString("feedUrl").takeIf { it.isNotBlank() } ?: continue
            // optLong returns 0 when collectionId is absent, so such entries all share the key
            // "0", and the last one overwrites the others.
            val id = o.optLong("collectionId").toString()
            out[id] = DirectoryResult(
                title = o.optString("collectionName").ifBlank { o.optString("trackName") },
                author = o.optString("artistName"),
                artUrl = o.optString("artworkUrl600").ifBlank { o.optString("artworkUrl100") }.takeIf { it.isNotBlank() },
                feedUrl = feedUrl,
                genre = o.optString("primaryGenreName").takeIf { it.isNotBlank() },
                episodeCount = o.optInt("trackCount", 0).takeIf { it > 0 },
            )
        }
        return out
    }

    private suspend fun get(url: String): String = withContext(Dispatchers.IO) {
        val resp = http.newCall(Request.Builder().url(url).build()).execute()
        // A non-2xx status throws IllegalStateException. A missing body becomes an empty string,
        // which the JSONObject parser then rejects.
        resp.use { if (!it.isSuccessful) error("Directory request failed: ${it.code}"); it.body?.string().orEmpty() }
    }

    companion object {
        private const val CHARTS = "https://rss.marketingtools.apple.com/api/v2/us/podcasts"

        /** iTunes primary-genre ids for browsing (title, genreId). */
        val BROWSE_GENRES = listOf(
            "News" to 1489, "Comedy" to 1303, "True Crime" to 1488, "Society & Culture" to 1324,
            "History" to 1487, "Politics" to 1527, "Business" to 1321, "Science" to 1533,
            "Technology" to 1318, "Sports" to 1545, "Health & Fitness" to 1512, "Education" to 1304,
            "Arts" to 1301, "TV & Film" to 1309, "Music" to 1310, "Fiction" to 1483,
            "Religion & Spirituality" to 1314, "Kids & Family" to 1305, "Leisure" to 1502,
            "Daily News" to 1526,
        )
    }
}
