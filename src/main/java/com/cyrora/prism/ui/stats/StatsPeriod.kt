package com.cyrora.prism.ui.stats

/** Selectable stats periods; `days` is null for All time. */
enum class StatsPeriod(val label: String, val days: Int?) {
    /**
     * Month and Year are fixed day counts, not calendar spans.
     */
    Week("Week", 7), Month("Month", 30), Year("Year", 365), All("All time", null),
}
