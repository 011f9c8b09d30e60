package com.cyrora.prism.data.settings

import com.cyrora.prism.palette.Palette

/** Snapshot of the last-played episode and its palette. */
data class PersistedNowPlaying(val episodeId: String, val palette: Palette?)
