/*
 * Renders one show's detail screen. A ShowViewModel built for the show id supplies flows that are
 * collected into state, and nothing is drawn until the show itself arrives. A pull-to-refresh list
 * holds the artwork, the head and an optional follow strip. The list's scroll position fades the
 * artwork out and the compact top bar in. Local flags decide which overlay is open: the selection
 * bar, the settings sheet, the channel picker or the follow dialog. The settings sheet can hand
 * off to the channel picker.
 */
package com.cyrora.prism.ui.show

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.rememberRevealState
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.components.SelectionAction
import com.cyrora.prism.ui.components.SelectionBar
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.UndoController
import com.cyrora.prism.ui.components.topInsets
import kotlin.math.roundToInt

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShowScreen(
    showId: Long,
    repo: PrismRepository,
    transfers: DownloadTransferIndex,
    player: PlayerConnection,
    maestro: MaestroClient,
    localData: LocalDataManager,
    localMedia: LocalMediaIndex,
    youtubeApi: YouTubeApi,
    network: NetworkState,
    offlineRestricted: Boolean,
    limits: Limits,
    undo: UndoController,
    playlists: PlaylistEngine,
    settingsPrefs: SettingsPrefs,
    nav: PrismNav,
) {
    val palette = LocalPalette.current
    val accent = palette.accent
    // The model is remembered with showId as its only key. A new id builds a fresh model, but
    // changes to any other argument keep the old one with the values it captured.
    val model = remember(showId) { ShowViewModel(showId, repo, transfers, player, maestro, localData, localMedia, youtubeApi, network, offlineRestricted, limits, undo, playlists, settingsPrefs) }
    val showOrNull by model.show.collectAsState(null)
    // Returns early while the show flow is null, so no part of the screen, including overlays, is
    // composed until a show emits.
    val show = showOrNull ?: return
    val episodes by model.episodes.collectAsState(emptyList())
    val generating by model.generatingTranscripts.collectAsState(0)
    val autoDownloadEnabled by model.autoDownloadEnabled.collectAsState(null)
    val canOfflinePlayback by model.canOfflinePlayback.collectAsState(false)
    val isBackgroundRefreshing by model.isRefreshing.collectAsState(false)
    val channelCandidates by model.channelSearch.collectAsState()
    var showSettings by remember { mutableStateOf(false) }
    var showFollow by remember { mutableStateOf(false) }
    var changingChannel by remember { mutableStateOf(false) }
    // A null value means multi-select is off. An empty set means it is on with nothing chosen,
    // which SelectionBar tells apart through its active flag.
    var selection by remember { mutableStateOf<Set<String>?>(null) }

    SpectrumGround(palette = palette) {
        val listState = rememberLazyListState()
        val reveal = rememberRevealState(listState, expandedHeader = false)

        val density = LocalDensity.current
        // The artwork's scroll span in pixels. The fade reaches 1 after this much scroll of the
        // first item.
        val artworkPx = with(density) { 318.dp.toPx() }
        // The fade value runs from 0 to 1. Once the artwork item has left the top (index above 0),
        // it is pinned at 1. Otherwise it is the first item's offset divided by artworkPx: with
        // artworkPx at 636, an offset of 318 gives 0.5.
        val fade = {
            val first = listState.firstVisibleItemIndex
            if (first > 0) 1f
            else (listState.firstVisibleItemScrollOffset / artworkPx).coerceIn(0f, 1f)
        }
        // Derived so the top bar only recomposes when the fade moves by a whole
        // pixel of scroll, not on every frame.
        val fadeBucket by remember(listState) {
            // Rounds the fade to whole pixels of scroll and converts back. Offset 318.4 on 636 px
            // gives 318/636 = 0.5, so sub-pixel scrolling produces no new value.
            derivedStateOf { (fade() * artworkPx).roundToInt() / artworkPx }
        }

        val refreshState = rememberPullToRefreshState()

        // The spinner follows the model's background refresh flag, so a pull shows progress only
        // while isRefreshing is true. A pull calls the same forcePull as the head's button.
        PullToRefreshBox(
            isRefreshing = isBackgroundRefreshing,
            onRefresh = model::forcePull,
            state = refreshState,
            modifier = Modifier.fillMaxSize(),
            indicator = {
                PrismPullToRefreshIndicator(
                    state = refreshState,
                    isRefreshing = isBackgroundRefreshing,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
            },
        ) {
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(bottom = 32.dp, start = 16.dp, end = 16.dp),
            modifier = Modifier.fillMaxSize(),
        ) {
            item(key = "artwork") {
                // Reads fade() inside the graphics layer block, so the artwork's alpha follows
                // scrolling without recomposing the item.
                Column(Modifier.fillMaxWidth().graphicsLayer { alpha = 1f - fade() }) {
                    Spacer(Modifier.prismSafeTop())
                    // The artwork is kept square by aspectRatio(1f) after its horizontal and
                    // vertical padding.
                    ReleaseArtwork(
                        url = show.artwork_uri,
                        cacheKey = show.artwork_cache_key,
                        palette = palette,
                        pre = show.artwork_pre,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                            .padding(top = 8.dp, bottom = 16.dp).aspectRatio(1f),
                        size = 308.dp,
                    )
                }
            }

            item(key = "head", contentType = "head") {
                // The head's bottom actions show only for starred shows, and only while the reveal
                // state is not stuck.
                ShowHead(
                    show = show,
                    episodeCount = episodes.size,
                    showBottomActions = show.isStarred && !reveal.stuck,
                    refreshing = isBackgroundRefreshing,
                    onForcePull = model::forcePull,
                    onOpenGuide = { nav.guide() },
                    onShowSettings = { showSettings = true },
                )
            }
            // The follow strip is the one docked header, shown only for unfollowed
            // shows; once followed the strip steps aside and the actions row scrolls.
            if (reveal.showDock) {
                // The dock item is added only when the reveal state asks for it and the show is
                // not starred.
                if (!show.isStarred) {
                    item(key = "dock") {
                        FollowBar(
                            accent = accent,
                            onFollow = { showFollow = true },
                        )
                    }
                }
            }
        }
        }

        // The top bar fades in once the artwork has mostly scrolled away.
        val iconAlpha = ((fadeBucket - 0.55f) / 0.45f).coerceIn(0f, 1f)
        // iconAlpha is 0 until fadeBucket passes 0.55 and reaches 1 at fadeBucket 1. For example,
        // 0.775 gives (0.775 − 0.55) / 0.45 = 0.5. Below the threshold the bar is not composed at
        // all.
        if (iconAlpha > 0f) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .graphicsLayer { alpha = iconAlpha }
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                lerp(Color(palette.deep), Color.Black, 0.45f).copy(alpha = 0.97f),
                                lerp(Color(palette.deep), Color.Black, 0.45f).copy(alpha = 0.9f),
                            ),
                        ),
                    )
                    .topInsets()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back and settings here reach the same navigation and sheet flag as elsewhere.
                // The settings button sets the same showSettings flag as the head.
                IconTapTarget(PrismIcon.ArrowBack, "Back", nav::back, enabled = true)
                Spacer(Modifier.width(12.dp))
                PrismText(
                    show.title,
                    style = PrismType.title(fontSize = 18.sp),
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(12.dp))
                IconTapTarget(PrismIcon.Settings, "Show settings", { showSettings = true }, enabled = true)
            }
        }

        // Multi-select actions for the episode list.
        val selected = selection ?: emptySet()
        SelectionBar(
            active = selection != null,
            count = selected.size,
            total = episodes.size,
            accent = accent,
            actions = listOf(
                SelectionAction("Played", PrismIcon.Check) { model.markPlayed(selected); selection = null },
                SelectionAction("Unplayed", PrismIcon.Replay) { model.markUnplayed(selected); selection = null },
                SelectionAction("Queue", PrismIcon.PlaylistAdd) {
                    val ids = episodes.map { it.episode_id }.toSet()
                    // sortedBy on a Boolean puts false first. Selected ids not found in the
                    // current episode list are enqueued before those that are, one enqueue call
                    // per id.
                    selected.sortedBy { it in ids }.forEach { model.enqueue(it) }
                    selection = null
                },
                SelectionAction("Download", PrismIcon.Download) { model.download(selected); selection = null },
                SelectionAction("Remove download", PrismIcon.Delete) { model.removeDownloads(selected); selection = null },
            ),
            onSurface = {
                selection = episodes.asSequence().map { it.episode_id }.filter { it !in selected }.toSet()
            },
            onClear = { selection = null },
        )
        // Settings sheet (cog in the top row).
        ShowSheet(
            showSettings,
            show,
            { showSettings = false },
            { model.updateShow(it) },
            generating,
            episodes.size,
            canOfflinePlayback,
            model::setNotifyMode,
            model::remove,
            {
                // The sheet closes and the channel search is reset before the picker opens, so
                // earlier candidates are cleared first.
                showSettings = false
                model.resetChannelSearch()
                changingChannel = true
            },
            autoDownloadEnabled,
        )

        // Picking a channel repairs the link and closes the picker. Unlinking goes straight to the
        // model and leaves the picker's open state unchanged.
        ChannelPicker(
            open = changingChannel,
            show = show,
            candidates = channelCandidates,
            onSearch = model::searchChannels,
            onUnlink = model::unlinkChannel,
            onSelect = { channel ->
                model.repairChannel(channel)
                changingChannel = false
            },
            onDismiss = { changingChannel = false },
        )
        if (showFollow) {
            // The dialog closes whether or not it was confirmed. follow() runs only on
            // confirmation.
            FollowDialog(show) { confirmed ->
                if (confirmed) model.follow()
                showFollow = false
            }
        }
    }
}
