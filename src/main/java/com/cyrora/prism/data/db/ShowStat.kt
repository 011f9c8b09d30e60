package com.cyrora.prism.data.db

import androidx.compose.runtime.Immutable

/**
 * Per-show totals in milliseconds, summed across every day since the cutoff.
 */
@Immutable
data class ShowStat(val showId: String, val listenedMs: Long, val speedSavedMs: Long, val silenceSavedMs: Long, val sponsorSavedMs: Long)
