package com.cyrora.prism.data.repo

import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.palette.Palette
import com.cyrora.prism.palette.PaletteRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Resolves the palette to paint an EPISODE with — its own cover when it has a
 * distinct one, otherwise the show's.
 */
@Singleton
class EpisodePalettes @Inject constructor(
    private val palettes: PaletteRepository,
) {
    /** Synchronous: a cached palette for the episode's own art, else the show's. */
    fun peek(ews: EpisodeWithShow): Palette? {
        // With no distinct own art, the show palette is returned without a lookup.
        val own = ownArt(ews) ?: return ews.show.palette
        return palettes.peek(own) ?: ews.show.palette
    }

    /**
     * Uses the episode's own art only when a palette could be extracted from it;
     * otherwise falls back to the show's.
     */
    suspend fun of(ews: EpisodeWithShow): Palette {
        val own = ownArt(ews) ?: return ews.show.palette
        // A failed extraction counts as no palette.
        val extracted = runCatching { palettes.paletteFor(own, ews.show.title) }.getOrNull()
        // Only an extracted palette is kept. Any other origin falls back to the show's.
        return extracted?.takeIf { it.origin == Palette.Origin.EXTRACTED } ?: ews.show.palette
    }

    /**
     * Blank art, or art equal to the show's, counts as none.
     */
    private fun ownArt(ews: EpisodeWithShow): String? =
        ews.episode.artUrl?.takeIf { it.isNotBlank() && it != ews.show.artUrl }
}
