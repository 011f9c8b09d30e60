package com.cyrora.prism.ui.stats

import com.cyrora.prism.data.db.DayStat

data class StatsState(
    val period: StatsPeriod = StatsPeriod.Week,
    val shows: List<ShowLine> = emptyList(),
    val days: List<DayStat> = emptyList(),
    /** False until the first load has completed. */
    val loaded: Boolean = false,
) {
    // Totals summed over the per-show rows.
    val listenedMs: Long get() = shows.sumOf { it.stat.listenedMs }
    /**
     * Getters re-sum on every access; an empty shows list yields 0.
     */
    val speedMs: Long get() = shows.sumOf { it.stat.speedSavedMs }
    val silenceMs: Long get() = shows.sumOf { it.stat.silenceSavedMs }
    val sponsorMs: Long get() = shows.sumOf { it.stat.sponsorSavedMs }
    /**
     * Example: 60000 speed + 30000 silence + 10000 sponsor gives 100000.
     */
    val savedMs: Long get() = speedMs + silenceMs + sponsorMs
}
