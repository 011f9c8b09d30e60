/*
 * Runs the keyword ad search over its stored transcript lines and returns the found ads.
 */
package com.cyrora.prism.data.ai

import com.cyrora.prism.data.transcript.TranscriptLine
import kotlinx.coroutines.CoroutineScope

internal class ScanFoundBlock(
    private val lines: List<TranscriptLine>,
) {
    suspend operator fun invoke(scope: CoroutineScope): List<AdFinder.Ad> = AdFinder.Keywords.find(lines)
}
