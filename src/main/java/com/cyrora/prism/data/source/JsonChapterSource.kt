package com.cyrora.prism.data.source

import com.cyrora.prism.data.db.Chapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import javax.inject.Inject

/** Parses JSON chapters ("chapters" array with toc filtering). */
class JsonChapterSource @Inject constructor(
    private val http: OkHttpClient,
) : ChapterSource {

    /**
     * The blocking OkHttp execute() runs on the IO dispatcher, so fetch does not block the calling
     * thread. A null URL has no chapters.
     */
    override suspend fun fetch(url: String?): List<Chapter> = withContext(Dispatchers.IO) {
        if (url == null) return@withContext emptyList()
        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) return@withContext emptyList()
            // A missing body becomes an empty string, and JSONObject then throws for it.
            val body = response.body?.string().orEmpty()
            val array = JSONObject(body).optJSONArray("chapters") ?: return@withContext emptyList()
            buildList {
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    // A chapter is dropped only when "toc" is present and false; a missing "toc"
                    // keeps it.
                    if (obj.has("toc") && !obj.optBoolean("toc", true)) continue
                    // Fractional start times are truncated, e.g. 12.9 becomes 12.
                    add(
                        Chapter(
                            startSec = obj.optDouble("startTime", 0.0).toInt(),
                            title = obj.optString("title").trim(),
                        )
                    )
                }
            }.sortedBy { it.startSec }
        }
    }
}
