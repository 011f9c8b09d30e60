package com.cyrora.prism.ui.show

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.revealViewport
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.palette.Palette
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.components.ArtClip
import com.cyrora.prism.ui.components.UndoController
import com.cyrora.prism.ui.components.topInsets

@Composable
private fun BoxScope.pullToRefreshIndicator(
    state: PullToRefreshState,
    accent: Color,
    refreshing: State<Boolean>,
) {
    PullToRefreshDefaults.Indicator(
        state = state,
        isRefreshing = isRefreshing(refreshing),
        modifier = Modifier.align(Alignment.TopCenter).topInsets(),
        containerColor = PrismColors.surfaceChrome,
        color = accent,
    )
}
@Composable
private fun BoxScope.showLazyContent(
    listState: LazyListState,
    bottomInset: Dp,
    revealContent: RevealState,
    selection: MutableState<Set<String>?>,
    episodes: List<EpisodeEntity>,
    show: ShowEntity,
    episodeKeys: List<String>,
    palette: Palette,
    scrollOffset: () -> Float,
    maxScroll: Float,
    nav: PrismNav,
    showMenu: MutableState<Boolean>,
    showSchedule: MutableState<Boolean>,
    currentEpisode: EpisodeEntity?,
    isPlaying: State<Boolean>,
    accent: Color,
    panel: Color,
    hasUndo: State<Boolean>,
    controller: UndoController,
    connection: PlayerConnection,
    sortMode: MutableState<SortMode>,
    downloads: State<Map<String, DownloadStatus>>,
    refreshing: State<Boolean>,
    viewModel: ShowViewModel,
    searchActive: MutableState<Boolean>,
    listPage: MutableState<Int>,
    confirmUnsubscribe: MutableState<Boolean>,
    pageSize: Int,
    query: String,
    onQueryChange: (String, Int) -> Unit,
) {
    // selection is non-null while selection mode is on.
    LazyColumn(
        state = listState,
        // Extra room at the bottom while the selection bar is shown
        contentPadding = PaddingValues(bottom = bottomInset + (if (selection.value != null) 110.dp else 0.dp)),
        modifier = Modifier.fillMaxSize().revealViewport(revealContent),
    ) {
        item {
            // scrollOffset is read inside the graphicsLayer block, so scrolling only updates the
            // layer and does not recompose ArtClip.
            ArtClip(show.artUrl, show.title, palette, height = 318.dp, heightFraction = 0.80f, modifier = Modifier.graphicsLayer {
                // Capping at maxScroll keeps the scale at or below 1.06 and stops the parallax
                // shift once the header is fully scrolled.
                val scroll = scrollOffset().coerceAtMost(maxScroll)
                // The art moves at half the scroll speed: a 200 px scroll shifts it 100 px.
                translationY = scroll * 0.5f
                // Grows linearly to 6% at maxScroll, so half of maxScroll gives a scale of 1.03.
                val scale = 1f + (scroll / maxScroll) * 0.06f
                scaleX = scale; scaleY = scale
            }) { artOverlayContent(nav, showMenu, accent, show, scrollOffset, maxScroll, panel, isPlaying) }
        }
        item {
            episodesHeaderItem(
                show,
                viewModel,
                panel,
                showSchedule,
                controller,
                episodeKeys,
                hasUndo,
                downloads,
                isPlaying,
                refreshing,
                currentEpisode,
                connection,
                sortMode,
                searchActive,
                pageSize,
                listPage,
                episodes,
                confirmUnsubscribe,
                query,
                onQueryChange,
            )
        }
        itemsIndexed(episodes, key = { index, episode -> episodeItemKey(index, episode) }) { index, episode ->
            episodeItem(
                index = index,
                episode = episode,
                episodes = episodes,
                show = show,
                nav = nav,
                revealContent = revealContent,
                selection = selection,
            )
        }
    }
}
/**
 * Once the first item (the header art) has scrolled off, the offset is held at listTopPad, because
 * firstVisibleItemScrollOffset restarts from 0 for each new first item and would make the header
 * effects jump back.
 */
private fun listScrollOffset(listState: LazyListState, listTopPad: Float): Float {
    return if (listState.firstVisibleItemIndex > 0) listTopPad else listState.firstVisibleItemScrollOffset.toFloat()
}
/**
 * Progress reaches 1 at 72% of maxScroll and is clamped to 0..1. With maxScroll 300 it is 0.5 at
 * offset 108 and 1 from offset 216 on.
 */
private fun pullProgress(scrollOffset: () -> Float, maxScroll: Float): Float {
    return (scrollOffset() / (maxScroll * 0.72f)).coerceIn(0f, 1f)
}
