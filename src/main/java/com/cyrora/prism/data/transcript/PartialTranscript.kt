package com.cyrora.prism.data.transcript

/**
 * The transcript lines produced so far, and the point, in milliseconds, that the text reaches.
 */
class PartialTranscript(val lines: List<TranscriptLine>, val nextMs: Long)
