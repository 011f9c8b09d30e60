/*
 * A transcript list row is either one line with its index, or a skip segment with a line count.
 */
package com.cyrora.prism.ui.transcript

import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.playback.SkipSegment

internal sealed interface TranscriptRow { data class Line(val index: Int, val line: TranscriptLine) : TranscriptRow; data class Collapsed(val segment: SkipSegment, val lineCount: Int) : TranscriptRow }
