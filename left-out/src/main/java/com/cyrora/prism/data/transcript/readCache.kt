package com.cyrora.prism.data.transcript

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads a cache file back; null if missing, empty, expired or of an unknown source. */
private suspend fun TranscriptRepository.readCache(file: File): Transcript? = withContext(Dispatchers.IO) {
    if (!file.exists()) return@withContext null
    val lines = file.readLines()
    val header = lines.firstOrNull() ?: return@withContext null
    val parts = header.split('\t')
    if (parts.getOrNull(1) == "NONE") {
        // Negative sentinel: honoured for three days after it was written.
        return@withContext if (System.currentTimeMillis() - file.lastModified() < 259200000L) Transcript(emptyList(), TranscriptSource.RSS) else null
    }
    val src = runCatching { TranscriptSource.valueOf(parts[1]) }.getOrNull() ?: return@withContext null
    val raw = lines.drop(1).mapNotNull { parseLine(it) }
    // Re-derive speaker turns and split long cues.
    val cues = TranscriptParsers.splitLong(TranscriptParsers.markTurns(raw))
    val audio = parts.getOrNull(2)?.takeIf { it.isNotBlank() }
    Transcript(cues, src, audio)
}
