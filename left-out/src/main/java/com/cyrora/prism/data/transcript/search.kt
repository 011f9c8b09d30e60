/*
 * Searches the cached transcript files for a query and returns hits carrying the file's base name,
 * the cue start time, its plain text and an AI flag. Files are scanned newest first, and only one
 * file per base name is searched. Each file is opened twice: once for the source in its header and
 * once to scan its cue lines.
 */
package com.cyrora.prism.data.transcript

import com.cyrora.prism.data.transcript.TranscriptRepository.Hit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Scans every cached transcript for lines containing [query] (case-insensitive), capped. */
suspend fun TranscriptRepository.search(query: String, limit: Int = 160, perEpisode: Int = 3): List<Hit> = withContext(Dispatchers.IO) {
    val q = query.trim()
    // Queries shorter than two characters after trimming return no hits.
    if (q.length < 2) return@withContext emptyList()
    val files = (dir.listFiles()?.filter { f -> TranscriptRepository.SUFFIXES.any(f.name::endsWith) }.orEmpty())
        .sortedByDescending { it.lastModified() }  // newest first
    // Count each base name once; the newest file wins.
    val seen = HashSet<String>()
    val hits = ArrayList<Hit>()
    for (f in files) {
        val ext = TranscriptRepository.SUFFIXES.firstOrNull(f.name::endsWith) ?: continue
        val base = f.name.removeSuffix(ext)
        // When files with the same base name have different suffixes, only the newest one is
        // searched.
        if (!seen.add(base)) continue
        // A missing, unreadable or unknown source counts as not AI-generated.
        val ai = runCatching {
            val src = f.bufferedReader().use { it.readLine() }.split('\t').getOrNull(1)
            src?.let { TranscriptSource.valueOf(it).ai } ?: false
        }.getOrDefault(false)
        var taken = 0
        // A file that fails to read or parse is skipped, and the search goes on with the other
        // files.
        runCatching {
            f.bufferedReader().use { r ->
                for (line in r.lineSequence().drop(1)) {
                    // Once the per-episode cap is reached, the rest of the file is still read but
                    // no more hits are added.
                    if (taken >= perEpisode) continue
                    val cue = parseLine(line) ?: continue
                    if (cue.text.contains(q, ignoreCase = true)) {
                        hits += Hit(base, cue.startMs, TranscriptParsers.plainText(cue.text), ai)
                        taken++
                    }
                }
            }
        }
        // The limit is checked only between files. With limit 160 and 159 hits so far, one more
        // file can still add three hits, giving 162.
        if (hits.size >= limit) break
    }
    hits
}
