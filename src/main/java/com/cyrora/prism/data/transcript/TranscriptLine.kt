/*
 * Holds one timed transcript line; chapter building buckets lines by startMs and splits their text
 * into words.
 */
package com.cyrora.prism.data.transcript

data class TranscriptLine(
    val startMs: Long,
    val endMs: Long,
    val text: String,
    val speaker: String? = null
)
