package com.cyrora.prism.data.source

import org.json.JSONException

/**
 * Searches a podcast directory for shows by a free-text name query.
 */
interface DirectorySearch {
    /** Short provider name. */
    val name: String

    /** Searches shows matching [term]. [genreId] is an optional directory genre id;
     *  [limit] caps how many results to return. */
    @Throws(JSONException::class)
    suspend fun search(term: String, genreId: Int? = null, limit: Int = 30): List<DirectoryResult>

    /** The directory's top/trending shows, up to [limit]. */
    suspend fun trending(limit: Int = 20): List<DirectoryResult>

    /** The directory's top episodes, up to [limit]; each result is one episode,
     *  tagged with its show. */
    @Throws(JSONException::class)
    suspend fun trendingEpisodes(limit: Int = 40): List<DirectoryResult>
}
