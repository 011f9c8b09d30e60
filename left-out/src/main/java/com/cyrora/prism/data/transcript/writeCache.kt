/*
 * Writes a transcript to its cache file as a tab-separated source header followed by one formatted
 * entry per cue. Any IO failure comes back as a failed Result.
 */
package com.cyrora.prism.data.transcript

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun TranscriptRepository.writeCache(file: File, transcript: Transcript?): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        // A null or empty transcript is stored as the NONE header line alone.
        file.bufferedWriter().use { w ->
            if (transcript == null || transcript.lines.isEmpty()) w.write("source\tNONE\n")
            else {
                // A null audio value is written as an empty third field.
                w.write("source\t${transcript.source.name}\t${transcript.audio ?: ""}\n")
                transcript.lines.forEach { w.write(formatLine(it)) }
            }
        }
    }
}
