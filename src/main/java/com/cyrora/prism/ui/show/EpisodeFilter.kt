package com.cyrora.prism.ui.show

/**
 * Private to this file, so only code in this file can see these filters.
 */
private enum class EpisodeFilter {
    All,
    Unplayed,
    Short,
    Downloaded,
}
