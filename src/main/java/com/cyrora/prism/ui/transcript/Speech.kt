/*
 * Holds a transcript's lines together with speaker turns that are looked up by row index.
 */
package com.cyrora.prism.ui.transcript

import com.cyrora.prism.data.transcript.TranscriptLine

internal class Speech(val lines: List<TranscriptLine>, val turns: Map<Int, Turn>)
