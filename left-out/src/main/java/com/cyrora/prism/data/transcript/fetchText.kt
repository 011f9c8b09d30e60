/*
 * Performs a blocking HTTP GET on the IO dispatcher with the repository's shared client and
 * returns the response body as text.
 */
package com.cyrora.prism.data.transcript

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

private suspend fun TranscriptRepository.get(url: String): String = withContext(Dispatchers.IO) {
    val req = Request.Builder().url(url).header("User-Agent", "Prism/1.0 (Android podcast app)").build()
    // The response is closed on both the return and the throw path.
    http.newCall(req).execute().use { resp ->
        if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
        // A missing body yields an empty string, not null.
        return@withContext resp.body?.string().orEmpty()
    }
}
