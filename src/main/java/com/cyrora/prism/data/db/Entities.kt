/*
 * Derived properties on show and episode rows, plus the tab-separated chapter text codec.
 */
package com.cyrora.prism.data.db

import com.cyrora.prism.palette.Palette
import com.cyrora.prism.palette.PaletteExtractor

/** Resolve a show's palette: the stored colours, or one derived from the title when any is missing. */
val ShowEntity.palette: Palette
    get() = if (accent != null && accent2 != null && deep != null)
        /**
         * avgL falls back to 0.5; paletteFromTitle only sets the origin label.
         */
        Palette(accent, accent2, deep, avgL ?: 0.5f,
            if (paletteFromTitle) Palette.Origin.TITLE_HASH else Palette.Origin.EXTRACTED)
    else PaletteExtractor.fromTitle(title)

/**
 * Clamped, so 3700 played of 3600 gives 0, not -100.
 */
val EpisodeEntity.remainingSec: Int get() = (durationSec - positionSec).coerceAtLeast(0)

/**
 * Zero duration gives 0 instead of dividing; 900 of 3600 gives 0.25.
 */
val EpisodeEntity.progress: Float
    get() = if (durationSec <= 0) 0f else (positionSec / durationSec.toFloat()).coerceIn(0f, 1f)

/**
 * A DONE row with null localPath still counts as not downloaded.
 */
val EpisodeEntity.isDownloaded: Boolean get() = downloadState == DownloadState.DONE && localPath != null

// EpisodeEntity stores chapters as "<startSec>\t<title>" lines.
fun EpisodeEntity.chapters(): List<Chapter> =
    chaptersData?.lineSequence()?.mapNotNull { line ->
        val tab = line.indexOf('\t'); if (tab <= 0) null
        else Chapter(line.substring(0, tab).toIntOrNull() ?: return@mapNotNull null, line.substring(tab + 1))
    }?.toList().orEmpty()

/**
 * Newlines become spaces to keep one chapter per line; tabs survive, since decoding splits at the
 * first tab.
 */
fun List<Chapter>.encode(): String = joinToString("\n") { "${it.startSec}\t${it.title.replace('\n', ' ')}" }
