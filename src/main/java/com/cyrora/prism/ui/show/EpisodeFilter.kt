package com.cyrora.prism.ui.show

/**
 * The episode list filters of the show screen.
 */
internal enum class EpisodeFilter {
    All,
    Unplayed,
    Short,
    Downloaded,
}
