package com.cyrora.prism.ui.show

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.components.AccentButton
import com.cyrora.prism.ui.components.FilterPill
import com.cyrora.prism.ui.components.FollowButton
import com.cyrora.prism.ui.components.UndoController
import com.cyrora.prism.ui.components.YouTubeState
import com.cyrora.prism.ui.components.breakOut
import com.cyrora.prism.ui.components.youTubeState
import kotlinx.coroutines.launch

// Header of the show's episode list: the source section, the play and follow buttons,
// the filter pills, the season pills, the sort control and the mark-all control.

@Composable
private fun ShowHeader(
    entity: ShowEntity,
    model: ShowViewModel,
    connection: PlayerConnection,
    controller: UndoController,
    latestEpisode: EpisodeEntity?,
    episodesState: State<List<EpisodeEntity>>,
    syncState: State<String>,
    refreshing: State<Boolean>,
    newCountState: State<Int>,
    accent: Color,
    followState: MutableState<Boolean>,
    sourceOpen: MutableState<Boolean>,
    filterState: MutableState<EpisodeFilter>,
    downloadedCount: Int,
    seasons: List<Int>,
    seasonState: MutableState<Int?>,
    episodes: List<EpisodeEntity>,
    sortState: MutableState<Boolean>,
    showId: String,
    onMarkAll: (showId: String, played: Boolean) -> Unit,
) {
    // The horizontally scrolling rows below pass this same 20 dp to breakOut and re-add it as
    // inner padding. Change the three values together.
    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // Source section
        val ytState = entity.youTubeState(syncState.value)
        SourceSection(
            entity = entity,
            ytState = ytState,
            newCount = newCountState.value,
            episodeCount = episodesState.value.size,
            accent = accent,
            onRefresh = model::refresh,
            isRefreshing = refreshing.value,
            onSync = { onSourceSync(model, controller) },
            onTap = { onSourceTap(model, sourceOpen) },
        )

        Spacer(modifier = Modifier.height(22.dp))

        // Play + Follow CTAs
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The play button appears only when a latest episode exists. Otherwise FollowButton is
            // the only child of this row.
            latestEpisode?.let { latest ->
                AccentButton(
                    text = "Play latest · ${Fmt.numeral(latest)}",
                    icon = PrismIcon.PlayArrow,
                    accent = accent,
                    modifier = Modifier.weight(1f),
                    onClick = { onPlayLatest(connection, latest) },
                )
            }
            FollowButton(
                following = entity.following,
                accent = accent,
                onClick = { onFollowToggle(entity, model, followState) },
            )
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Episode filters
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .breakOut(20.dp)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 4.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FilterPill(
                label = "All",
                selected = filterState.value == EpisodeFilter.All,
                onClick = { onAllFilter(filterState) },
                accent = accent,
            )
            FilterPill(
                label = "Unplayed",
                selected = filterState.value == EpisodeFilter.Unplayed,
                onClick = { onUnplayedFilter(filterState) },
                accent = accent,
            )
            FilterPill(
                label = "Under 30m",
                selected = filterState.value == EpisodeFilter.Short,
                onClick = { onShortFilter(filterState) },
                accent = accent,
            )
            // The label carries only the downloaded count, for example "3", so the icon is what
            // identifies this pill.
            FilterPill(
                label = "$downloadedCount",
                icon = PrismIcon.DownloadDone,
                selected = filterState.value == EpisodeFilter.Downloaded,
                onClick = { onDownloadedFilter(filterState) },
                accent = accent,
            )
        }

        // With zero or one season, the season row is hidden. Nothing here resets seasonState in
        // that case.
        if (seasons.size > 1) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .breakOut(20.dp)
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                FilterPill(
                    label = "All seasons",
                    selected = seasonState.value == null,
                    onClick = { onAllSeasons(seasonState) },
                    accent = accent,
                )
                seasons.forEach { n ->
                    FilterPill(
                        label = "Season $n",
                        selected = seasonState.value == n,
                        onClick = { onSeasonFilter(n, seasonState) },
                        accent = accent,
                    )
                }
            }
        }

        // Episodes count + cycle newest/oldest sort + mark all played
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Pluralises on exactly 1: one item gives "1 episode", while zero gives "0 episodes".
            PrismText(
                text = "${episodes.size} episode${if (episodes.size == 1) "" else "s"}",
                style = PrismType.sectionLabel,
                color = PrismColors.text42,
                modifier = Modifier.weight(1f),
                uppercase = true,
            )

            // Sort
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .height(44.dp)
                    .bouncyClickable(
                        shape = RoundedCornerShape(10.dp),
                        onClick = { onToggleSort(sortState) },
                        contentDescription = "Sort",
                    )
                    .padding(horizontal = 8.dp),
            ) {
                PrismIconImage(
                    icon = PrismIcon.Sort,
                    contentDescription = null,
                    color = PrismColors.text50,
                    size = 18.dp,
                )
                Spacer(modifier = Modifier.width(6.dp))
                // sortState true shows "Newest", false shows "Oldest".
                PrismText(
                    text = if (sortState.value) "Newest" else "Oldest",
                    style = PrismType.sectionLabel,
                    color = PrismColors.text50,
                    uppercase = true,
                )
            }

            // Mark all played
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .height(44.dp)
                    .bouncyClickable(
                        shape = RoundedCornerShape(10.dp),
                        onClick = { onMarkAllPlayed(model, showId, onMarkAll) },
                        contentDescription = "Mark all played",
                    )
                    .padding(start = 8.dp, end = 2.dp),
            ) {
                PrismIconImage(
                    icon = PrismIcon.DoneAll,
                    contentDescription = null,
                    color = PrismColors.text50,
                    size = 18.dp,
                )
                Spacer(modifier = Modifier.width(6.dp))
                PrismText(
                    text = "All played",
                    style = PrismType.sectionLabel,
                    color = PrismColors.text50,
                    uppercase = true,
                )
            }
        }

        Spacer(modifier = Modifier.height(4.dp))
    }
}

/**
 * sourceOpen is set only after validate returns. A second tap during validation launches another
 * validation and sets sourceOpen again.
 */
private fun onSourceTap(model: ShowViewModel, sourceOpen: MutableState<Boolean>) {
    // Validate sources before opening the sheet.
    model.viewModelScope.launch {
        model.youTube.validate()
        sourceOpen.value = true
    }
}

/** Source row's sync action: cancels a running bulk sync, otherwise marks missing sources as checking and starts one. */
private fun onSourceSync(model: ShowViewModel, controller: UndoController) {
    // The same control both starts and cancels a bulk sync. While one is running, a tap cancels
    // it, shows a message, and starts nothing new.
    if (model.youTube.isBulkSyncing) {
        model.youTube.cancelBulkSync()
        controller.show("Download cancelled")
        return
    }
    // The missing list is taken once, so the same serials are primed as Checking and handed to
    // launchBulkSync.
    val missing = model.youTube.serialsMissingYoutube()
    // Priming runs in a coroutine, and launchBulkSync below is called without waiting for this
    // loop to finish.
    model.viewModelScope.launch {
        missing.forEach { model.youTube.prime(it, YouTubeState.Checking) }
    }
    model.youTube.launchBulkSync(missing)
}

private fun onPlayLatest(connection: PlayerConnection, latest: EpisodeEntity) {
    // No cached file is passed, and the ready callback does nothing.
    connection.play(
        episodeId = latest.id,
        cachedFile = null,
        onReady = {},
    )
}

/**
 * followState works as an in-flight guard. It stays true until setFollowing returns, so taps made
 * in between are dropped rather than sending a second toggle.
 */
private fun onFollowToggle(entity: ShowEntity, model: ShowViewModel, followState: MutableState<Boolean>) {
    if (followState.value) return
    model.viewModelScope.launch {
        followState.value = true
        // The new value is computed from entity.following as captured when this lambda was built,
        // not from followState. followState only tracks whether a request is pending.
        model.setFollowing(entity.id, !entity.following)
        followState.value = false
    }
}

private fun onAllFilter(filterState: MutableState<EpisodeFilter>) {
    filterState.value = EpisodeFilter.All
}

private fun onUnplayedFilter(filterState: MutableState<EpisodeFilter>) {
    filterState.value = EpisodeFilter.Unplayed
}

private fun onShortFilter(filterState: MutableState<EpisodeFilter>) {
    filterState.value = EpisodeFilter.Short
}

private fun onDownloadedFilter(filterState: MutableState<EpisodeFilter>) {
    filterState.value = EpisodeFilter.Downloaded
}

private fun onAllSeasons(seasonState: MutableState<Int?>) {
    seasonState.value = null
}

private fun onSeasonFilter(n: Int, seasonState: MutableState<Int?>) {
    seasonState.value = n
}

/**
 * Each tap flips between the two orders, with no third state.
 */
private fun onToggleSort(sortState: MutableState<Boolean>) {
    sortState.value = !sortState.value
}

/**
 * This control always sends played = true, so it offers no way to mark episodes unplayed.
 */
private fun onMarkAllPlayed(model: ShowViewModel, showId: String, onMarkAll: (showId: String, played: Boolean) -> Unit) {
    model.viewModelScope.launch {
        onMarkAll(showId, true)
    }
}
