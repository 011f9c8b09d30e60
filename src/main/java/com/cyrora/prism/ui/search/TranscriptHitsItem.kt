/*
 * Draws one entry of the transcript search results in a lazy list. invoke takes an index into
 * items and renders that EpisodeHits as an episode head row, then one HitRow for each matching
 * line. Tapping the head runs an OpenEpisodeAction built from nav and the episode. Tapping a hit
 * runs a PlayEpisodeAction that gets the focus manager, episode, player, hit, nav and now-playing
 * state. The search query is read from searchDelegate while composing.
 */
package com.cyrora.prism.ui.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrora.prism.data.db.palette
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.NowPlaying
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.components.Cover

// One lazy-list item of the transcript search results: the episode head
// followed by a row for each matching transcript line.
class TranscriptHitsItem(
    private val items: List<EpisodeHits>,
    private val nav: PrismNav,
    private val focusManager: FocusManager,
    private val npDelegate: State<NowPlaying?>,
    private val player: PlayerConnection,
    private val searchDelegate: State<TranscriptSearchState>,
) {
    /**
     * Because this is an operator, an instance can be called like a function. i must be a valid
     * index into items, or items[i] throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val hits = items[i]
        // hits.episode holds both the episode and its show, so both are read from one place.
        val ep = hits.episode.episode
        val show = hits.episode.show
        // The show's palette accent becomes a Compose Color, which is passed to every HitRow in
        // this entry.
        val accent = Color(show.palette.accent)
        Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
            // Episode head — tap to open.
            Row(
                Modifier.fillMaxWidth().bouncyClickable(
                    ep.title,
                    shape = RoundedCornerShape(10.dp),
                    onClick = remember(nav, ep) { OpenEpisodeAction(nav, ep) },
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Uses the episode's own art when artUrl is non-null and falls back to the show's
                // art otherwise.
                Cover(
                    url = ep.artUrl ?: show.artUrl, title = show.title,
                    palette = show.palette, modifier = Modifier.size(40.dp), radius = 6.dp,
                )
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // The show title and Fmt.numeral(ep) are joined with " · ", so both appear on
                    // one small label line above the episode title.
                    PrismText(
                        listOf(show.title, Fmt.numeral(ep)).joinToString(" · "),
                        PrismType.label(11.sp, FontWeight.W500, tracking = 0.04f),
                        color = PrismColors.text50,
                    )
                    PrismText(ep.title, PrismType.rowTitle)
                }
            }
            Spacer(Modifier.height(6.dp))
            // One tappable row per matching line.
            hits.hits.forEach { hit ->
                val query = searchDelegate.value.query
                // Reading searchDelegate.value during composition subscribes this item to that
                // State, so a new query recomposes the rows.
                HitRow(
                    hit = hit,
                    query = query,
                    accent = accent,
                    onClick = remember(focusManager, npDelegate, ep, player, hit, nav) {
                        // Remembered under six keys, so each row keeps the same action object
                        // until the focus manager, now-playing state, episode, player, hit or nav
                        // changes.
                        PlayEpisodeAction(
                            focusManager, ep, player, hit, nav, npDelegate,
                        )
                    },
                )
            }
        }
    }
}
