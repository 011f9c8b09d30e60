/*
 * Asks SponsorBlock for skip and mute segments of one video, sending a short hash prefix instead
 * of the id. `segments` hashes the id, builds a URL filtered by `CATEGORIES` and the two action
 * types, and runs the call on the IO dispatcher. It then turns the matching entry's valid spans
 * into `SegmentEntity` rows that all share one fetch timestamp.
 */
package com.cyrora.prism.data.source

import com.cyrora.prism.data.db.SegmentEntity
import java.io.IOException
import java.security.MessageDigest
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

/**
 * Segments from SponsorBlock's public, community database, keyed by YouTube
 * video id. Only queries the k-anonymity hash prefix, never the video id,
 * then filters the response locally.
 */
class SponsorBlockSegmentProvider @Inject constructor(
    private val http: OkHttpClient,
) : SegmentProvider {

    override suspend fun segments(videoId: String): List<SegmentEntity> = withContext(Dispatchers.IO) {
        // `sha256` yields 64 lowercase hex characters, so `take(4)` keeps only the first two
        // bytes, a prefix many video ids share.
        val prefix = sha256(videoId).take(4)
        // The categories become a JSON array string such as ["sponsor","selfpromo",...], which the
        // URL builder percent-encodes.
        val url = "$BASE/api/skipSegments/$prefix".toHttpUrl().newBuilder()
            .addQueryParameter("categories", CATEGORIES.joinToString(",", "[", "]") { "\"$it\"" })
            .addQueryParameter("actionTypes", "[\"skip\",\"mute\"]")
            .build()
        val request = Request.Builder().url(url)
            .header("User-Agent", "Prism/1.0 (personal podcast app)")
            .build()

        http.newCall(request).execute().use { resp ->
            if (resp.code == 404) return@withContext emptyList() // no segments
            if (!resp.isSuccessful) throw IOException("SponsorBlock HTTP ${resp.code}")
            val now = System.currentTimeMillis()
            val body = resp.body?.string().orEmpty()
            // A body that isn't a JSON array, including an empty one, makes `JSONArray` throw
            // `JSONException` to the caller.
            val all = JSONArray(body)
            for (i in 0 until all.length()) {
                val entry = all.getJSONObject(i)
                // Entries for other videos that share the prefix are skipped; the first entry with
                // this id decides the result.
                if (entry.optString("videoID") != videoId) continue
                val arr = entry.optJSONArray("segments") ?: return@withContext emptyList()
                val out = mutableListOf<SegmentEntity>()
                for (j in 0 until arr.length()) {
                    val s = arr.getJSONObject(j)
                    val span = s.optJSONArray("segment") ?: continue
                    val start = span.optDouble(0)
                    val end = span.optDouble(1)
                    // `optDouble` gives NaN for a missing bound, so spans without both bounds, or
                    // with zero or negative length such as [12.0, 12.0], are dropped.
                    if (start.isNaN() || end.isNaN() || end <= start) continue
                    out += SegmentEntity(
                        videoId = videoId,
                        startSec = start,
                        endSec = end,
                        category = s.optString("category"),
                        action = s.optString("actionType", "skip"),
                        fetchedAt = now,
                    )
                }
                return@withContext out
            }
            // No entry in the response had this video id.
            emptyList()
        }
    }

    private fun sha256(text: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
        // "%02x" turns each signed byte into two hex digits, so byte -1 becomes "ff".
        return digest.joinToString("") { "%02x".format(it) }
    }

    companion object {
        const val BASE = "https://sponsor.ajay.app"
        val CATEGORIES = listOf(
            "sponsor", "selfpromo", "interaction", "intro", "outro",
            "preview", "filler", "music_offtopic",
        )
    }
}
