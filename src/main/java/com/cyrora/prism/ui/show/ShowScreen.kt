/*
 * Builds a podcast show's detail page in Jetpack Compose from flows exposed by ShowViewModel.
 * Until the show row arrives it draws a shimmer skeleton or an error layout. Once loaded, it
 * narrows and orders the episode list with saveable UI choices and lays the art header, list
 * header and episode rows into one LazyColumn. The list's scroll offset is read through a lambda
 * and drives the art parallax, the title fade and the compact top bar, each scaled to the header's
 * 318dp height. The selection bar, settings sheet, channel picker and follow prompt are switched
 * by MutableState holders owned by ShowScreen. Small handler classes capture those holders and the
 * model, write the holders, and pass user choices on to the view model.
 */
package com.cyrora.prism.ui.show

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.source.DirectoryResult
import com.cyrora.prism.data.source.youtube.YtChannel
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.LabelPill
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.SkeletonText
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.halftone
import com.cyrora.prism.designsystem.component.hatch
import com.cyrora.prism.designsystem.component.rememberRevealState
import com.cyrora.prism.designsystem.component.revealViewport
import com.cyrora.prism.designsystem.component.shimmer
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.palette.Palette
import com.cyrora.prism.palette.PaletteExtractor
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.components.AccentButton
import com.cyrora.prism.ui.components.ArtClip
import com.cyrora.prism.ui.components.EmptyHint
import com.cyrora.prism.ui.components.FilterPill
import com.cyrora.prism.ui.components.FollowButton
import com.cyrora.prism.ui.components.Hairline
import com.cyrora.prism.ui.components.HatchedStatusRow
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.LocalUndo
import com.cyrora.prism.ui.components.SelectionAction
import com.cyrora.prism.ui.components.SelectionBar
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.UndoController
import com.cyrora.prism.ui.components.YouTubeState
import com.cyrora.prism.ui.components.breakOut
import com.cyrora.prism.ui.components.topInsets
import com.cyrora.prism.ui.components.youTubeState

/**
 * The show page: the art header with the title, the YouTube source section, play latest and
 * follow, the episode filters, seasons and sort, the episode list with multi-select, the per-show
 * settings sheet and the channel picker. Pull to refresh fetches the feed again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShowScreen(nav: PrismNav, model: ShowViewModel = hiltViewModel()) {
    // The player connection is used both to start playback and to read what is playing now, so
    // Mark all played can spare that episode.
    val connection = LocalPlayer.current
    val controller = LocalUndo.current
    val chromeInset = LocalChromeInset.current
    // These three stay as State holders rather than delegated values because helpers take the
    // holder itself. QueueSelectedAction reads the episode list at tap time, not at composition
    // time, so it sees the list as it is when tapped.
    val showState = model.show.collectAsStateWithLifecycle()
    val episodesState = model.episodes.collectAsStateWithLifecycle()
    val errorState = model.error.collectAsStateWithLifecycle()
    // The delegated values are plain snapshots for this composition; a new emission recomposes
    // ShowScreen with fresh values.
    val matched by model.matchedCount.collectAsStateWithLifecycle()
    val matching by model.matching.collectAsStateWithLifecycle()
    val channelSearch by model.channelSearch.collectAsStateWithLifecycle()
    val ytRefreshing by model.ytRefreshing.collectAsStateWithLifecycle()
    // Kept as a State so the indicator and the pull modifier read the current refreshing flag from
    // the same holder.
    val refreshing = model.refreshing.collectAsStateWithLifecycle()
    // Only the playing episode's id is used, as playingId for the mark-all action.
    val nowPlaying by connection.nowPlaying.collectAsStateWithLifecycle()
    // The remembered states are declared before the loading return below, so filter, order and
    // season choices survive the switch from loading to loaded.
    val settingsVisible = rememberSaveable { mutableStateOf(false) }
    // The filter starts at All.
    val filterState = rememberSaveable { mutableStateOf(EpisodeFilter.All) }
    // The order starts newest first, unlike the other flags here, which start false.
    val sortState = rememberSaveable { mutableStateOf(true) }
    // No season is picked until one is tapped.
    val seasonState = rememberSaveable { mutableStateOf<Int?>(null) }
    // Set true by ToggleFollowAction when following starts, and cleared by SetAutoDownloadAction
    // when the follow dialog is answered.
    val autoDownloadPrompt = rememberSaveable { mutableStateOf(false) }
    // Opened by StartChannelSearchAction and SheetSearchChannelsAction; closed by
    // PickChannelAction and CloseChannelSearchAction.
    val channelOpen = rememberSaveable { mutableStateOf(false) }
    // Null means the list is not in selection mode. A non-null set, even an empty one, keeps the
    // selection bar visible and adds the extra bottom padding. Unlike the holders above it uses
    // plain remember, so the selection does not survive activity recreation.
    val selection = remember { mutableStateOf<Set<String>?>(null) }
    // Keyed on the controller, so the same forwarding lambda is handed to every action until the
    // undo controller changes.
    val announce = remember(controller) { { msg: String, back: () -> Unit -> controller.show(msg, back) } }

    val entity = showState.value
    if (entity == null) {
        // No show yet: the error layout if loading failed, otherwise a skeleton built from the
        // directory hint.
        if (errorState.value != null) {
            SpectrumGround(Modifier.fillMaxSize()) { ShowLoadError(nav, errorState) }
        } else {
            // The hint is what the directory already knew about the show. It gives the skeleton
            // art and a title before the full row loads.
            val hint = model.hint
            // With no hint title the palette is derived from the show id, so the skeleton is still
            // tinted. The title passed is blank, which makes the overlay show a placeholder
            // instead of a title.
            ShowSkeletonContent(hint, hint?.title.orEmpty(), PaletteExtractor.fromTitle(hint?.title ?: model.id), nav)
        }
        // Everything below runs only once a show is loaded. The list state is first created here,
        // so a loaded page starts scrolled to the top.
        return
    }
    val palette = entity.palette
    val accent = Color(palette.accent)
    val episodes = episodesState.value

    // Collects the season numbers present, ignoring episodes without one, in ascending order. For
    // example, seasons 3, 1, none and 1 give [1, 3]. The season pill row appears only when this
    // has two or more entries.
    val seasons = episodes.mapNotNull { it.season }.distinct().sorted()
    // The season filter runs first, then the chip filter; both only narrow the list and keep its
    // order, which is newest first as the episodes arrive.
    var shown = episodes
    // A picked season keeps only episodes whose season equals it. If no episode has that season,
    // the list is empty.
    seasonState.value?.let { s -> shown = shown.filter { it.season == s } }
    // The duration test is inclusive at both ends. A duration of 0 (unknown) fails, 1799 seconds
    // passes, and 1800 seconds (exactly 30 minutes) fails.
    shown = shown.filter { ep ->
        when (filterState.value) {
            EpisodeFilter.All -> true
            EpisodeFilter.Unplayed -> !ep.played
            // Short: known duration under 30 minutes.
            EpisodeFilter.Short -> ep.durationSec in 1..1799
            // Only episodes fully downloaded to the device.
            EpisodeFilter.Downloaded -> ep.downloadState == 3
        }
    }
    // True keeps the arrival order and is labelled Newest. False re-sorts the filtered list with
    // PublishedAtComparator and is labelled Oldest. sortedWith is stable, so ties keep their
    // arrival order.
    if (!sortState.value) shown = shown.sortedWith(PublishedAtComparator())
    // Counted over every episode, not the filtered list, so the Downloaded pill's number does not
    // change with the season or chip filters.
    val downloadedCount = episodes.count { it.downloadState == 3 }

    val listState = rememberLazyListState()
    // The reveal state follows this list's vertical scrolling. The same state is given to
    // revealViewport on the list and to the row content builder.
    val reveal = rememberRevealState(listState, horizontal = false)
    // The art header's height in pixels: the scroll distance over which the header effects run.
    val maxScroll = with(LocalDensity.current) { 318.dp.toPx() }
    // A lambda rather than a value, so the graphicsLayer blocks below read the offset at draw
    // time. Reading it there updates the layer without recomposing the art item.
    val scrollOffset = remember(listState, maxScroll) { { listScrollOffset(listState, maxScroll) } }
    // The row builder is rebuilt when the shown list, the show, nav or reveal change. Selection is
    // passed as its holder, so selection changes do not rebuild the builder.
    val rows = remember(shown, entity, nav, reveal) { IndexedItemContent(shown, entity, nav, reveal, selection) }
    val pullState = rememberPullToRefreshState()
    // Remembered per model, so the pull modifier gets the same refresh callback across
    // recompositions.
    val onRefresh = remember(model) { RefreshAction(model) }

    SpectrumGround(Modifier.fillMaxSize(), palette) {
        // The pull gesture is read from this box, which holds the list and the compact bar. The
        // sheets drawn later are outside it.
        Box(Modifier.fillMaxSize().pullToRefresh(refreshing.value, pullState, onRefresh = onRefresh)) {
            // The header is the first item, the list header is the second, and the episode rows
            // follow. So a first visible index above zero means the art header has scrolled fully
            // away.
            LazyColumn(
                state = listState,
                // Extra room at the bottom while the selection bar is shown
                contentPadding = PaddingValues(bottom = chromeInset + (if (selection.value != null) 110.dp else 0.dp)),
                modifier = Modifier.fillMaxSize().revealViewport(reveal),
            ) {
                item {
                    // Parallax on the art item: it moves down at half the scroll speed and grows
                    // up to 6 percent. At half of maxScroll, translationY is a quarter of
                    // maxScroll and the scale is 1.03; at or beyond maxScroll the scale is 1.06.
                    ArtClip(entity.artUrl, entity.title, palette, height = 318.dp, rightEdge = 0.80f, modifier = Modifier.graphicsLayer {
                        val scroll = scrollOffset().coerceAtMost(maxScroll)
                        translationY = scroll * 0.5f
                        val scale = 1f + (scroll / maxScroll) * 0.06f
                        scaleX = scale; scaleY = scale
                    }) {
                        // The accent is passed twice: once for the episode-count pill and once for
                        // the title stroke.
                        ShowScreenContent(nav, settingsVisible, accent, entity, scrollOffset, maxScroll, accent, episodesState)
                    }
                }
                item {
                    // latestEpisode is the first of the unfiltered list, so Play latest ignores
                    // the filters and the sort. The episodes argument is the filtered list and
                    // feeds only the count label.
                    ShowHeader(
                        entity = entity,
                        model = model,
                        connection = connection,
                        controller = controller,
                        latestEpisode = episodes.firstOrNull(),
                        episodesState = episodesState,
                        matching = matching,
                        ytRefreshing = ytRefreshing,
                        matched = matched,
                        accent = accent,
                        autoDownloadPrompt = autoDownloadPrompt,
                        channelOpen = channelOpen,
                        filterState = filterState,
                        downloadedCount = downloadedCount,
                        seasons = seasons,
                        seasonState = seasonState,
                        episodes = shown,
                        sortState = sortState,
                        playingId = nowPlaying?.episode?.id,
                        announce = announce,
                    )
                }
                // Rows are keyed by episode id. Compose lazy lists require unique keys, so an id
                // repeated in the shown list fails at runtime. The content type comes from the
                // same shown list.
                items(
                    count = shown.size,
                    key = IndexedItemKey(EpisodeKey(), shown),
                    contentType = IndexedItemContentType(shown),
                ) { i -> rows(this, i) }
            }

            // Drawn after the list inside the same box, so the indicator sits on top of the art.
            pullToRefreshIndicator(pullState, accent, refreshing)

            // A compact bar fades in and slides into place as the title scrolls away. At 0 it is
            // left out entirely, so its Back and Settings targets cannot catch taps over the art.
            val progress = pullProgress(scrollOffset, maxScroll)
            if (progress > 0f) {
                // The fade layer comes first, so the alpha covers the background too. The
                // background comes before topInsets, so the tint extends under the status bar. The
                // slide layer comes after the insets, so only the row's contents move while the
                // tinted band stays put.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .graphicsLayer(FadeLayer(progress))
                        .background(lerp(Color(palette.deep), Color.Black, 0.45f).copy(alpha = 0.94f))
                        .topInsets()
                        .graphicsLayer(SlideUpLayer(progress))
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Remembered per nav, so the back target keeps one callback while nav is
                    // unchanged.
                    IconTapTarget(PrismIcon.ArrowBack, "Back", remember(nav) { NavBackThird(nav) })
                    Spacer(Modifier.width(12.dp))
                    PrismText(entity.title, PrismType.title(18.sp), Modifier.weight(1f))
                    Spacer(Modifier.width(12.dp))
                    // No key is needed here: settingsVisible is the same saveable holder for the
                    // whole screen.
                    IconTapTarget(PrismIcon.Settings, "Show settings", remember { OpenMoreSheetAction(settingsVisible) })
                }
            }
        }

        // The bar and the sheets sit outside the pull-to-refresh box, so their scrolling never
        // pulls the list.
        // Multi-select actions for the episode list. Every action clears the selection after
        // handing its ids to the model.
        val selected = selection.value ?: emptySet()
        // The action list is rebuilt on every composition. Each action therefore captures the
        // selection as it was when this composition ran. total is the filtered count, so
        // select-all works on what is listed.
        SelectionBar(
            visible = selection.value != null,
            count = selected.size,
            total = shown.size,
            accent = accent,
            actions = listOf(
                SelectionAction("Played", PrismIcon.Check, MarkSelectedPlayedAction(model, selected, announce, selection)),
                SelectionAction("Unplayed", PrismIcon.Replay, MarkSelectedUnplayedAction(model, selected, announce, selection)),
                SelectionAction("Queue", PrismIcon.PlaylistAdd, QueueSelectedAction(model, announce, episodesState, selected, selection)),
                SelectionAction("Download", PrismIcon.Download, DownloadSelectedAction(model, selected, announce, selection)),
                SelectionAction("Remove download", PrismIcon.Delete, DeleteSelectedDownloadsAction(model, selected, announce, selection)),
            ),
            onSelectAll = ToggleSelectAllAction(selected, shown, selection),
            onClose = ClearSelectionAction(selection),
        )

        // Auto-download from the sheet goes straight to the model. The follow dialog's path, by
        // contrast, also closes its prompt.
        ShowSettingsSheet(
            open = settingsVisible.value,
            show = entity,
            accent = accent,
            onClose = CloseMoreSheetAction(settingsVisible),
            onUpdate = UpdateAction(model),
            onSource = SetSourceAction(model),
            onAutoDownload = model::setAutoDownload,
            onChangeChannel = SheetSearchChannelsAction(model, settingsVisible, channelOpen),
        )

        // The picker shows the model's channelSearch state. A pick both tells the model and closes
        // the picker; closing without a pick only closes it.
        ChannelPicker(
            open = channelOpen.value,
            show = entity,
            search = channelSearch,
            onQuery = SetChannelQueryAction(model),
            onSearch = SearchChannelsAction(model),
            onPick = PickChannelAction(model, channelOpen),
            onClose = CloseChannelSearchAction(channelOpen),
        )
        // Following opens the auto-download prompt; any answer closes it.
        if (autoDownloadPrompt.value) {
            // The answer handler closes the prompt before passing the choice to the model.
            FollowDialog(entity, SetAutoDownloadAction(model, autoDownloadPrompt))
        }
    }
}

// ── Loading and error layouts ──────────────────────────────────────────────────────────────────

// Placeholder layout for the show screen: art clip, shimmering header blocks and episode rows.
@Composable
private fun ShowSkeletonContent(
    result: DirectoryResult?,
    title: String,
    palette: Palette,
    nav: PrismNav,
) {
    // Uses the same 318dp height and 0.8 right edge as the loaded art header, so the art sits at
    // the same place when the real page replaces this one.
    SpectrumGround(Modifier.fillMaxSize(), palette) {
        Column(Modifier.fillMaxSize()) {
            // Art clip with the show's artwork when already known.
            ArtClip(
                artUrl = result?.artUrl,
                title = title,
                palette = palette,
                height = 318.dp,
                rightEdge = 0.8f,
            ) { showSkeletonContent(nav, title, Color(palette.accent)) }

            // The shimmer blocks sit where the loaded list header puts its source row, its play
            // and follow buttons, and its filter pills.
            Column(Modifier.padding(horizontal = 20.dp)) {
                Box(Modifier.fillMaxWidth().height(52.dp).shimmer(RoundedCornerShape(12.dp)))
                Spacer(Modifier.height(22.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Box(Modifier.weight(1f).height(56.dp).shimmer(RoundedCornerShape(14.dp)))
                    Box(Modifier.width(128.dp).height(56.dp).shimmer(RoundedCornerShape(14.dp)))
                }
                Spacer(Modifier.height(20.dp))
                Row(
                    modifier = Modifier.padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Three pill placeholders of fixed widths, in dp, for the filter row.
                    listOf(52, 90, 60).forEach { w ->
                        Box(Modifier.width(w.dp).height(36.dp).shimmer(RoundedCornerShape(18.dp)))
                    }
                }
                Spacer(Modifier.height(10.dp))
            }

            // Placeholder episode rows, each followed by a hairline divider.
            repeat(6) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(68.dp)
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 70dp column with a numeral-sized placeholder, followed by a title block
                    // and a meta block, gives each placeholder row one fixed shape.
                    Box(Modifier.width(70.dp)) {
                        SkeletonText(
                            sample = "000",
                            style = PrismType.display(28.sp),
                            modifier = Modifier.padding(end = 18.dp),
                        )
                    }
                    Column(Modifier.weight(1f)) {
                        SkeletonText(
                            sample = "An episode title of some length",
                            style = PrismType.rowTitle,
                        )
                        Spacer(Modifier.height(4.dp))
                        SkeletonText(
                            sample = "2D AGO · 1H 10M",
                            style = PrismType.label(11.sp, FontWeight.W500, 0.08f),
                        )
                    }
                }
                Hairline(Modifier.padding(horizontal = 20.dp))
            }
        }
    }
}

// The skeleton's overlay while a show is loading: a top bar with a back button, a spacer, and the
// title and episode-count placeholders.
@Composable
private fun BoxScope.showSkeletonContent(
    nav: PrismNav,
    title: String,
    titleColor: Color,
) {
    // The layout copies the loaded header's structure: a top bar, a 96dp gap, then a label and the
    // title, so the title lands in the same spot.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Top bar
        Row(
            modifier = Modifier.fillMaxWidth().topInsets().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // remember keyed on nav keeps one callback across recompositions, so IconTapTarget gets
            // the same onClick each time; a new one is made only when nav changes.
            val back = remember(nav) { NavBackFromSkeleton(nav) }
            IconTapTarget(PrismIcon.ArrowBack, contentDescription = "Back", onClick = back)
        }

        Spacer(Modifier.height(96.dp))

        Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 0.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Stands in for the episode-count pill, whose count is unknown until the episodes
            // load.
            SkeletonText("PODCAST · 000 EPISODES", style = PrismType.sectionLabel)
            Spacer(Modifier.height(12.dp))
            // A directory hint gives a real title even while loading; without one the title is
            // blank and a placeholder line is drawn.
            if (title.isNotBlank()) {
                StrokeTitle(title, style = PrismType.display(42.sp, 0.92f), strokeColor = titleColor, maxLines = 3)
            } else {
                SkeletonText("Loading the show", style = PrismType.display(42.sp, 0.92f))
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

// Error layout shown when the show fails to load
@Composable
private fun BoxScope.ShowLoadError(nav: PrismNav, state: State<String?>) {
    // The column starts under the system insets, so the back button is not drawn under the status
    // bar.
    Column(
        modifier = Modifier
            .topInsets()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(8.dp))
        // Remembered per nav, like the other back targets, so the callback object is reused across
        // recompositions.
        IconTapTarget(PrismIcon.ArrowBack, "Back", remember(nav) { NavBackSecond(nav) }, Modifier)
        // A null reason is replaced, so EmptyHint always gets a non-null detail and the hint still
        // shows when no reason is known.
        EmptyHint(
            "Couldn't load this show",
            state.value ?: "",
        )
    }
}

// ── Header ─────────────────────────────────────────────────────────────────────────────────────

// Header row and title block of the show screen, drawn inside the artwork box.
@Composable
private fun BoxScope.ShowScreenContent(
    nav: PrismNav,
    settingsVisible: MutableState<Boolean>,
    pillColor: Color,
    entity: ShowEntity,
    scrollOffset: () -> Float,
    collapseDistance: Float,
    titleColor: Color,
    episodesState: State<List<EpisodeEntity>>,
) {
    // Header: back and settings buttons.
    Column(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        // Back sits on the left and settings on the right, with a weighted spacer taking the space
        // between them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .topInsets()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Remembered per nav so the callback stays the same object across recompositions.
            val goBack = remember(nav) { NavBack(nav) }
            IconTapTarget(icon = PrismIcon.ArrowBack, contentDescription = "Back", onClick = goBack)
            Spacer(modifier = Modifier.weight(1f))
            // No key is needed: the settings holder is the screen's saveable state and does not
            // change.
            IconTapTarget(
                icon = PrismIcon.Settings,
                contentDescription = "Show settings",
                onClick = remember { OpenMoreSheetAction(settingsVisible) },
            )
        }
        Spacer(modifier = Modifier.height(96.dp))
        // Episode count and title.
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp),
        ) {
            // Counts all episodes, not the filtered list, so the pill shows the show's total. The
            // list header's label shows the filtered count instead.
            LabelPill(
                text = "Podcast · ${episodesState.value.size} episodes",
                color = pillColor,
            )
            Spacer(modifier = Modifier.height(12.dp))
            StrokeTitle(
                text = entity.title,
                style = PrismType.display(42.sp, 0.92f),
                strokeColor = titleColor,
                modifier = Modifier
                    .staggeredEntrance(0)
                    // Fade and shrink the title towards its top-left corner as the offset grows.
                    .graphicsLayer {
                        // t reaches 1 at 72 percent of the collapse distance. With a distance of
                        // 954px that is about 687px. At an offset of 343px, t is about 0.5, so the
                        // title is half transparent and scaled to 0.91.
                        val t = (scrollOffset() / (collapseDistance * 0.72f)).coerceIn(0f, 1f)
                        alpha = 1f - t
                        val s = 1f - 0.18f * t
                        scaleX = s; scaleY = s
                        transformOrigin = TransformOrigin(0f, 0f)
                    },
                maxLines = 3,
            )
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

// Header of the show's episode list: the source section, the play and follow buttons, the filter
// pills, the season pills, the sort control and the mark-all control.
@Composable
private fun ShowHeader(
    entity: ShowEntity,
    model: ShowViewModel,
    connection: PlayerConnection,
    controller: UndoController,
    latestEpisode: EpisodeEntity?,
    episodesState: State<List<EpisodeEntity>>,
    matching: Boolean,
    ytRefreshing: Boolean,
    matched: Int,
    accent: Color,
    autoDownloadPrompt: MutableState<Boolean>,
    channelOpen: MutableState<Boolean>,
    filterState: MutableState<EpisodeFilter>,
    downloadedCount: Int,
    seasons: List<Int>,
    seasonState: MutableState<Int?>,
    episodes: List<EpisodeEntity>,
    sortState: MutableState<Boolean>,
    playingId: String?,
    announce: (String, () -> Unit) -> Unit,
) {
    // Each control here either writes a screen-level holder passed in from ShowScreen or calls the
    // model through a small handler class.
    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // Source section
        SourceSection(
            entity = entity,
            state = entity.youTubeState(matching),
            matched = matched,
            total = episodesState.value.size,
            accent = accent,
            onCheck = remember(model) { CheckYouTubeAction(model) },
            onPickChannel = remember(model) { StartChannelSearchAction(model, channelOpen) },
            refreshing = ytRefreshing,
            onRefresh = remember(model, controller) { RefreshYouTubeAction(model, controller) },
        )

        Spacer(modifier = Modifier.height(22.dp))

        // Play + Follow CTAs
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // With no episodes there is no play button, and the Follow button stands alone in the
            // row.
            latestEpisode?.let { latest ->
                AccentButton(
                    text = "Play latest · ${Fmt.numeral(latest)}",
                    icon = PrismIcon.PlayArrow,
                    color = accent,
                    modifier = Modifier.weight(1f),
                    onClick = PlayEpisodeAction(connection, latest),
                )
            }
            // The handler is rebuilt each composition with the current entity, so it reads the
            // follow flag of the show as now shown.
            FollowButton(
                following = entity.following,
                color = accent,
                onClick = ToggleFollowAction(entity, model, autoDownloadPrompt),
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
            // Tapping a filter pill sets that filter, and tapping the selected pill keeps it
            // selected. Season pills behave differently: tapping the selected one clears it.
            FilterPill(
                text = "All",
                selected = filterState.value == EpisodeFilter.All,
                onClick = SelectEpisodeFilterAction(filterState, EpisodeFilter.All),
                color = accent,
            )
            FilterPill(
                text = "Unplayed",
                selected = filterState.value == EpisodeFilter.Unplayed,
                onClick = SelectEpisodeFilterAction(filterState, EpisodeFilter.Unplayed),
                color = accent,
            )
            FilterPill(
                text = "Under 30m",
                selected = filterState.value == EpisodeFilter.Short,
                onClick = SelectEpisodeFilterAction(filterState, EpisodeFilter.Short),
                color = accent,
            )
            // This pill's text is only the downloaded count, with an icon standing in for the
            // word.
            FilterPill(
                text = "$downloadedCount",
                icon = PrismIcon.DownloadDone,
                selected = filterState.value == EpisodeFilter.Downloaded,
                onClick = SelectEpisodeFilterAction(filterState, EpisodeFilter.Downloaded),
                color = accent,
            )
        }

        // Season pills appear only for two or more seasons. A show with one season, or with no
        // season numbers, gets no season row.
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
                    text = "All seasons",
                    selected = seasonState.value == null,
                    onClick = ClearSelectedIndexAction(seasonState),
                    color = accent,
                )
                // Tapping the selected season clears it, so the list falls back to all seasons.
                seasons.forEach { n ->
                    FilterPill(
                        text = "Season $n",
                        selected = seasonState.value == n,
                        onClick = ToggleSelectedIndexAction(n, seasonState),
                        color = accent,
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
            // Counts the filtered and sorted list. For example, 1 gives "1 episode" and 0 gives "0
            // episodes".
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
                        onClick = ToggleExpandedAction(sortState),
                        onClickLabel = "Sort",
                    )
                    .padding(horizontal = 8.dp),
            ) {
                // The icon has no description; the row's click label and text carry the meaning.
                PrismIconImage(
                    icon = PrismIcon.Sort,
                    contentDescription = null,
                    tint = PrismColors.text50,
                    size = 18.dp,
                )
                Spacer(modifier = Modifier.width(6.dp))
                // The label names the order now in effect, not the order a tap switches to.
                PrismText(
                    text = if (sortState.value) "Newest" else "Oldest",
                    style = PrismType.sectionLabel,
                    color = PrismColors.text50,
                    uppercase = true,
                )
            }

            // Mark all played, sparing the episode now playing.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .height(44.dp)
                    .bouncyClickable(
                        shape = RoundedCornerShape(10.dp),
                        onClick = MarkAllPlayedAction(model, playingId, announce),
                        onClickLabel = "Mark all played",
                    )
                    .padding(start = 8.dp, end = 2.dp),
            ) {
                PrismIconImage(
                    icon = PrismIcon.DoneAll,
                    contentDescription = null,
                    tint = PrismColors.text50,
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
 * Renders the YouTube source status for a show. It is a single row while checking, unchecked or
 * not found. A found channel gets badges plus a match count with refresh and change actions.
 */
@Composable
private fun SourceSection(
    entity: ShowEntity,
    state: YouTubeState,
    matched: Int,
    total: Int,
    accent: Color,
    onCheck: () -> Unit,
    onPickChannel: () -> Unit,
    refreshing: Boolean = false,
    onRefresh: () -> Unit = {},
) {
    // Each state maps to one layout. Checking, unchecked and not-found are single status rows; the
    // found state gets badges and a status line with actions.
    when (state) {
        YouTubeState.CHECKING -> HatchedStatusRow(
            "Checking YouTube…", accent, busy = true,
            detail = "Finding the channel and matching episodes to uploads.",
        )
        // Check YouTube and Retry both call onCheck, so they start the same check.
        YouTubeState.UNCHECKED -> HatchedStatusRow(
            "YouTube not checked", accent,
            detail = "See if SponsorBlock skipping is available for this show.",
            action = "Check YouTube", onAction = onCheck,
        )
        YouTubeState.NOT_FOUND -> HatchedStatusRow(
            "No YouTube channel found", accent,
            detail = "Plays from RSS without SponsorBlock. Know the channel? Add it.",
            action = "Add channel", onAction = onPickChannel,
            secondAction = "Retry", onSecondAction = onCheck,
        )
        YouTubeState.FOUND -> {
            // YouTube mode needs both a YOUTUBE preference and at least one matched upload. For
            // example, a YOUTUBE preference with 0 matched shows the RSS badges with No uploads
            // matched.
            val mode = when {
                entity.sourcePref == "YOUTUBE" && matched > 0 -> "YOUTUBE"
                matched > 0 -> "RSS"
                else -> "RSS"
            }
            Column {
                Row(
                    Modifier.breakOut(20.dp)
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    when (mode) {
                        "YOUTUBE" -> {
                            Badge("YouTube", accent, outline = true, icon = PrismIcon.SmartDisplay)
                            Badge(
                                if (entity.sponsorBlockEnabled) "SponsorBlock on" else "SponsorBlock off",
                                PrismColors.text86,
                                outline = true,
                                hatched = true,
                            )
                            // Shown when some episodes have no matched upload. For example, 40 of
                            // 50 matched adds RSS fallback.
                            if (matched < total) {
                                Badge("RSS fallback", PrismColors.text62, outline = false)
                            }
                        }
                        "RSS" -> {
                            // Matches exist but the source preference is not YouTube, so the
                            // badges offer SponsorBlock rather than claim it.
                            if (matched > 0) {
                                Badge("RSS", PrismColors.text78, outline = false)
                                Badge("SponsorBlock available", PrismColors.text86, outline = true, hatched = true)
                            } else {
                                Badge("RSS", PrismColors.text78, outline = false)
                                Badge("No uploads matched", PrismColors.text50, outline = false)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val channel = entity.youtubeChannelName
                    // The refreshing text takes priority. Without a stored channel name the line
                    // starts with YouTube. For example: "Channel · 12 of 40 on YouTube".
                    val text = when {
                        refreshing -> "Looking for uploads and SponsorBlock…"
                        channel != null -> "$channel · $matched of $total on YouTube"
                        else -> "YouTube · $matched of $total on YouTube"
                    }
                    PrismText(text, PrismType.label(11.sp, weight = FontWeight.W500, tracking = 0.06f), modifier = Modifier.weight(1f), color = PrismColors.text50, maxLines = 1)
                    // Tappable 44dp targets.
                    Box(
                        Modifier.height(44.dp).bouncyClickable(
                            "Refresh YouTube and SponsorBlock",
                            enabled = !refreshing,
                            shape = RoundedCornerShape(8.dp),
                            onClick = onRefresh,
                        ).padding(horizontal = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The label dims while a refresh runs, matching the disabled click on its
                        // box.
                        PrismText(
                            "Refresh",
                            PrismType.label(11.sp, tracking = 0.14f),
                            color = if (refreshing) PrismColors.text42 else accent,
                            maxLines = 1,
                        )
                    }
                    // Change stays enabled during a refresh and opens the channel picker through
                    // onPickChannel.
                    Box(
                        Modifier.height(44.dp).bouncyClickable(
                            "Change YouTube channel",
                            shape = RoundedCornerShape(8.dp),
                            onClick = onPickChannel,
                        ).padding(horizontal = 8.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        PrismText(
                            "Change",
                            PrismType.label(11.sp, tracking = 0.14f),
                            color = accent,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A 34dp-high label in one of three looks: filled with the color, outlined with a hairline border,
 * or hatched on a dark translucent fill. An optional leading icon shares the label's tint.
 */
@Composable
private fun Badge(text: String, color: Color, outline: Boolean, icon: PrismIcon? = null, hatched: Boolean = false) {
    // Filled badges draw their content on the accent; outlined and hatched ones use the given color.
    val on = if (!outline && !hatched) PrismColors.onAccent else color
    val shape = RoundedCornerShape(8.dp)
    // The hatched look wins over outline. For example, a badge passed both outline and hatched
    // gets the hatched fill and border, not the hairline border alone.
    val bg =
        when {
            hatched -> {
                // Translucent dark fill overlaid with light hatching, then bordered.
                val base = Color(8, 9, 12).copy(alpha = 0.55f)
                val lines = PrismColors.white.copy(alpha = 0.11f)
                Modifier
                    .background(base, shape)
                    .hatch(color = lines)
                    .border(1.dp, PrismColors.hatchRowBorder, shape)
            }
            // An outlined badge has no fill, so whatever is behind it shows through. Its text and
            // icon take the given color.
            outline -> Modifier.border(1.dp, PrismColors.hairlineStrong, shape)
            else -> Modifier.background(color, shape)
        }
    // The background is applied before the padding, so the fill and border cover the padded area
    // too.
    Row(
        modifier = Modifier.height(34.dp).then(bg).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            PrismIconImage(icon = icon, contentDescription = null, size = 16.dp, tint = on)
            Spacer(Modifier.width(6.dp))
        }
        PrismText(text, PrismType.label(11.5.sp, tracking = 0.14f), color = on, maxLines = 1)
    }
}

// ── Per-show settings ──────────────────────────────────────────────────────────────────────────

/**
 * The per-show settings sheet over a scrim: speed, intro and outro skips, SponsorBlock, Up Next,
 * waiting for YouTube, notifications, auto-download, the source and the YouTube channel. Every
 * change is written through [onUpdate] at once.
 */
@Composable
private fun BoxScope.ShowSettingsSheet(
    open: Boolean,
    show: ShowEntity,
    accent: Color,
    onClose: () -> Unit,
    onUpdate: ((ShowEntity) -> ShowEntity) -> Unit,
    onSource: (String) -> Unit,
    onAutoDownload: (Boolean) -> Unit,
    onChangeChannel: () -> Unit,
) {
    // The scrim and the sheet are two separate AnimatedVisibility blocks. The scrim fades, while
    // the sheet slides and fades, both driven by the same open flag.
    val motion = LocalPrismMotion.current
    // The back handler is registered only while the sheet is open, so back closes the sheet
    // instead of leaving the screen.
    if (open) BackHandler(onBack = onClose)
    // The scrim fills the parent box. A tap on it closes the sheet; the null indication means no
    // ripple is drawn.
    AnimatedVisibility(visible = open, modifier = Modifier.matchParentSize(), enter = fadeIn(), exit = fadeOut()) {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.62f))
                .clickable(remember { MutableInteractionSource() }, null, onClick = onClose),
        )
    }
    // The lambdas return the full height, so the sheet enters from just below the screen and
    // leaves the same way. The exit is faster than the bounce-based entry: a 240ms slide and a
    // 200ms fade.
    AnimatedVisibility(
        visible = open,
        modifier = Modifier.align(Alignment.BottomCenter),
        enter = slideInVertically(motion.bounce()) { it } + fadeIn(),
        exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(200)),
    ) {
        val sheetShape = RoundedCornerShape(topStart = PrismGeometry.radiusSheet, topEnd = PrismGeometry.radiusSheet)
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 640.dp)
                .background(lerp(Color(show.palette.deep), Color.Black, 0.35f).copy(alpha = 0.98f), sheetShape)
                .halftone()
                // Taps inside the sheet never reach the scrim.
                .clickable(remember { MutableInteractionSource() }, null) {}
                .padding(bottom = LocalChromeInset.current)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
        ) {
            // A 40 by 5dp handle bar drawn at the top of the sheet; no drag gesture is attached to
            // it here.
            Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                Box(Modifier.size(40.dp, 5.dp).background(PrismColors.white.copy(alpha = 0.28f), RoundedCornerShape(3.dp)))
            }
            PrismText("Show settings", PrismType.sectionLabel, color = accent, uppercase = true)
            PrismText(show.title, PrismType.display(22.sp, 1.0f, -0.02f))
            Spacer(Modifier.height(12.dp))
            // Speed steps match the player's cycle; null follows the app's default speed.
            val speeds = listOf(null, 1.0f, 1.2f, 1.5f, 1.7f, 2.0f)
            SheetRow("Playback speed", show.speedOverride?.let { Fmt.speed(it) } ?: "Default", accent) {
                // Steps to the next speed in the list and wraps around. For example, Default
                // becomes 1.0, and 2.0 wraps back to Default. A stored speed not in the list gives
                // index -1, so the next step is Default. The speed is read from the composed show,
                // not from the transform's argument.
                val next = speeds[(speeds.indexOf(show.speedOverride) + 1) % speeds.size]
                onUpdate { it.copy(speedOverride = next) }
            }
            // Shared by the intro and outro rows. Each row reads its current value from the
            // transform's argument, so the cycle starts from the value the model passes in.
            val skips = listOf(0, 15, 30, 60, 90)
            SheetRow("Skip intro", if (show.skipIntroSec > 0) "${show.skipIntroSec}s" else "Off", accent) {
                // For example, 0 becomes 15 and 90 wraps to 0 (Off). A stored value not in the
                // list, such as 45, gives index -1, so it becomes 0.
                onUpdate { it.copy(skipIntroSec = skips[(skips.indexOf(it.skipIntroSec) + 1) % skips.size]) }
            }
            SheetRow("Skip outro", if (show.skipOutroSec > 0) "${show.skipOutroSec}s" else "Off", accent) {
                onUpdate { it.copy(skipOutroSec = skips[(skips.indexOf(it.skipOutroSec) + 1) % skips.size]) }
            }
            ToggleRow("Skip sponsors (SponsorBlock)", show.sponsorBlockEnabled, accent) {
                onUpdate { it.copy(sponsorBlockEnabled = !it.sponsorBlockEnabled) }
            }
            ToggleRow("Add new episodes to Up Next", show.autoQueueNew, accent) {
                onUpdate { it.copy(autoQueueNew = !it.autoQueueNew) }
            }
            ToggleRow("Wait for the YouTube upload", show.waitForYouTube, accent) {
                onUpdate { it.copy(waitForYouTube = !it.waitForYouTube) }
            }
            ToggleRow("Notify me of new episodes", show.notifyNew, accent) {
                onUpdate { it.copy(notifyNew = !it.notifyNew) }
            }
            // On means an auto-download count above zero. A tap asks the model to turn it on when
            // the count is 0 and off otherwise. The count itself is set by the model, not by this
            // sheet.
            ToggleRow("Auto-download new episodes", show.autoDownloadCount > 0, accent) {
                onAutoDownload(show.autoDownloadCount == 0)
            }
            // The source only matters once a channel is linked.
            if (show.youtubeChannelId != null) {
                // Any stored preference other than YOUTUBE shows as RSS, and a tap switches it to
                // YOUTUBE.
                SheetRow("Play from", if (show.sourcePref == "YOUTUBE") "YouTube" else "RSS", accent) {
                    onSource(if (show.sourcePref == "YOUTUBE") "RSS" else "YOUTUBE")
                }
            }
            // The row closes the sheet before opening the picker, so the two overlays are not open
            // together.
            SheetRow("YouTube channel", show.youtubeChannelName ?: "None", accent, onChangeChannel)
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** One settings row: a label and its current value; a tap changes it. */
@Composable
private fun SheetRow(label: String, value: String, accent: Color, onClick: () -> Unit) {
    // The label doubles as the click label, and the row presses down slightly (0.98) on tap.
    Row(
        Modifier
            .fillMaxWidth()
            .height(52.dp)
            .bouncyClickable(label, pressedScale = 0.98f, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrismText(label, PrismType.body(15.sp, FontWeight.W700), Modifier.weight(1f))
        PrismText(value, PrismType.label(12.sp, tracking = 0.1f), color = accent, uppercase = true)
    }
}

/**
 * A labelled row with a switch on the right. The row and the switch share one handler; a tap on
 * the switch is handled by the switch's own clickable, so the handler runs once either way.
 */
@Composable
private fun ToggleRow(label: String, on: Boolean, accent: Color, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().height(52.dp).bouncyClickable(label, role = Role.Switch, pressedScale = 0.98f, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrismText(label, PrismType.body(15.sp, FontWeight.W700), Modifier.weight(1f))
        Toggle(on, accent, onClick)
    }
}

/** A switch: an accent track with the knob on the right when [on], a dim track otherwise. */
@Composable
internal fun Toggle(on: Boolean, accent: Color, onClick: () -> Unit) {
    // at animates between 0 and 1 with the press spec and drives the track color, the knob
    // position and the knob color together.
    val motion = LocalPrismMotion.current
    val at by animateFloatAsState(if (on) 1f else 0f, motion.press(), label = "toggle")
    // The track is 48dp wide with 3dp padding, leaving 42dp inside. The 22dp knob can therefore
    // travel 20dp, which is the offset used at full on.
    Box(
        Modifier
            .size(width = 48.dp, height = 28.dp)
            .bouncyClickable(role = Role.Switch, shape = CircleShape, onClick = onClick)
            .background(lerp(PrismColors.white.copy(alpha = 0.14f), accent, at), CircleShape)
            .padding(3.dp),
    ) {
        Box(
            Modifier
                .offset(x = 20.dp * at)
                .size(22.dp)
                .background(lerp(PrismColors.text78, PrismColors.onAccent, at), CircleShape),
        )
    }
}

// ── Pull to refresh and scroll ─────────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoxScope.pullToRefreshIndicator(
    state: PullToRefreshState,
    accent: Color,
    refreshing: State<Boolean>,
) {
    // Aligned to the top center below the system insets. It reads the refreshing flag from the
    // same holder the pull modifier uses.
    PullToRefreshDefaults.Indicator(
        state = state,
        isRefreshing = refreshing.value,
        modifier = Modifier.align(Alignment.TopCenter).topInsets(),
        containerColor = PrismColors.surfaceChrome,
        color = accent,
    )
}

/**
 * Gives a pixel offset capped by the header. While the header item is first visible, this is how
 * far it has scrolled. Once any later item is first, it returns listTopPad. For example, with
 * listTopPad 954px, an offset of 400 returns 400, and index 1 returns 954.
 */
private fun listScrollOffset(listState: LazyListState, listTopPad: Float): Float {
    return if (listState.firstVisibleItemIndex > 0) listTopPad else listState.firstVisibleItemScrollOffset.toFloat()
}

/**
 * Maps the offset onto 0 to 1 over 72 percent of maxScroll. For example, with maxScroll 954px, an
 * offset of 343 gives about 0.5.
 */
private fun pullProgress(scrollOffset: () -> Float, maxScroll: Float): Float {
    return (scrollOffset() / (maxScroll * 0.72f)).coerceIn(0f, 1f)
}

// ── Click and change handlers ──────────────────────────────────────────────────────────────────

private class RefreshYouTubeAction(private val model: ShowViewModel, private val controller: UndoController) : () -> Unit {
    override fun invoke() {
        // The model is handed an InfoAction built on the undo controller as its callback.
        model.refreshYouTube(InfoAction(controller))
    }
}

/**
 * Tells the model to begin a channel search and then shows the picker.
 */
private class StartChannelSearchAction(private val model: ShowViewModel, private val searchState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        model.startChannelSearch()
        searchState.value = true
    }
}

/**
 * The episode is captured at composition time; a tap plays that episode by id.
 */
private class PlayEpisodeAction(private val connection: PlayerConnection, private val episode: EpisodeEntity) : () -> Unit {
    override fun invoke() {
        connection.play(episode.id)
    }
}

// Following a show opens the auto-download prompt; unfollowing does not.
private class ToggleFollowAction(private val show: ShowEntity, private val model: ShowViewModel, private val autoDownloadPromptState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        if (show.following) {
            model.setFollowing(false)
        } else {
            model.setFollowing(true)
            autoDownloadPromptState.value = true
        }
    }
}

/**
 * Sets the filter even if it is already selected, so tapping a selected chip leaves it selected.
 */
private class SelectEpisodeFilterAction(private val state: MutableState<EpisodeFilter>, private val filter: EpisodeFilter) : () -> Unit {
    override fun invoke() {
        state.value = filter
    }
}

/**
 * Backs the All seasons pill: null means no season filter.
 */
private class ClearSelectedIndexAction(private val state: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        state.value = null
    }
}

// Picking the chip that is already selected clears the choice.
private class ToggleSelectedIndexAction(private val index: Int, private val state: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        val current = state.value
        state.value = if (current == null || current != index) index else null
    }
}

/**
 * Used for the sort control, where true means Newest, so each tap flips between Newest and Oldest.
 */
private class ToggleExpandedAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }
}

// The episode now playing, if any, is spared.
private class MarkAllPlayedAction(private val model: ShowViewModel, private val text: String?, private val function: (String, () -> Unit) -> Unit) : () -> Unit {
    override fun invoke() {
        model.markAllPlayed(text, function)
    }
}

/**
 * The key is the episode id; the index is ignored, so a row keeps its key when filters or sort
 * move it.
 */
private class EpisodeKey : (Int, EpisodeEntity) -> Any {
    override fun invoke(index: Int, episode: EpisodeEntity): Any = episode.id
}

/**
 * The alpha equals the progress: 0 is invisible and 1 is fully shown.
 */
private class FadeLayer(private val value: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.alpha = value
    }
}

// Slides the content up by 14dp as the progress goes from 0 to 1.
private class SlideUpLayer(private val progress: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.translationY = (1f - progress) * with(layer) { 14.dp.toPx() }
    }
}

/**
 * Opens the settings sheet; the same handler class serves the header and the compact bar.
 */
private class OpenMoreSheetAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}

// Selects every listed episode, or clears the selection if all are already selected.
private class ToggleSelectAllAction(private val selectedIds: Set<String>, private val episodes: List<EpisodeEntity>, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        // Compares ids. When the selection holds exactly the listed ids, the whole selection is
        // cleared to null. Otherwise every listed id is selected.
        val ids = episodes.map { it.id }.toSet()
        state.value = if (selectedIds == ids) null else ids
    }
}

/**
 * Clearing to null, not to an empty set, also hides the selection bar and removes its extra list
 * padding.
 */
private class ClearSelectionAction(private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        state.value = null
    }
}

/**
 * Closes the settings sheet from the scrim, back press or the sheet's own close.
 */
private class CloseMoreSheetAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}

/**
 * Orders episodes by ascending publish time. For example, an episode published at 50 comes before
 * one published at 100.
 */
private class EpisodeSortComparator : Comparator<EpisodeEntity> {
    override fun compare(a: EpisodeEntity, b: EpisodeEntity): Int = compareBy<EpisodeEntity> { it.publishedAt }.compare(a, b)
}

/**
 * Closes the picker without telling the model anything.
 */
private class CloseChannelSearchAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}

/**
 * Hands the chosen channel to the model, then closes the picker.
 */
private class PickChannelAction(private val model: ShowViewModel, private val state: MutableState<Boolean>) : (YtChannel) -> Unit {
    override fun invoke(it: YtChannel) {
        model.pickChannel(it)
        state.value = false
    }
}

// The settings sheet's "YouTube channel" row.
private class SheetSearchChannelsAction(private val model: ShowViewModel, private val state: MutableState<Boolean>, private val searchState: MutableState<Boolean>) : () -> Unit {
    /**
     * The order is: close the sheet, start the search, then show the picker.
     */
    override fun invoke() {
        state.value = false
        model.startChannelSearch()
        searchState.value = true
    }
}

/**
 * Any answer closes the prompt first, then passes the choice to the model.
 */
private class SetAutoDownloadAction(private val model: ShowViewModel, private val state: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        state.value = false
        model.setAutoDownload(it)
    }
}

/**
 * Passes the row's copy transform to the model unchanged; the settings rows build those
 * transforms.
 */
private class UpdateAction(private val model: ShowViewModel) : ((ShowEntity) -> ShowEntity) -> Unit {
    override fun invoke(transform: (ShowEntity) -> ShowEntity) {
        model.update(transform)
    }
}

/**
 * Marks the captured ids played, passes the announce callback for the undo message, then ends
 * selection mode.
 */
private class MarkSelectedPlayedAction(private val model: ShowViewModel, private val selectedIds: Set<String>, private val function: (String, () -> Unit) -> Unit, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        model.setPlayed(selectedIds, played = true, announce = function)
        state.value = null
    }
}

/**
 * Like the played action but marks the captured ids unplayed, then ends selection mode.
 */
private class MarkSelectedUnplayedAction(private val model: ShowViewModel, private val selectedIds: Set<String>, private val function: (String, () -> Unit) -> Unit, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        model.setPlayed(selectedIds, played = false, announce = function)
        state.value = null
    }
}

/**
 * Reads the episode list at tap time, so ids no longer in the list are dropped. The rest are
 * queued oldest-published first, whatever order the screen is sorted in. For example, ids
 * published at 100 and 50 are queued with 50 first.
 */
private class QueueSelectedAction(private val model: ShowViewModel, private val function: (String, () -> Unit) -> Unit, private val episodes: State<List<EpisodeEntity>>, private val selectedIds: Set<String>, private val selectionState: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        val ordered = episodes.value.filter { it.id in selectedIds }.sortedWith(EpisodeSortComparator())
        model.queue(ordered.map { it.id }, announce = function)
        selectionState.value = null
    }
}

/**
 * Asks the model to download the captured ids, then ends selection mode.
 */
private class DownloadSelectedAction(private val model: ShowViewModel, private val selectedIds: Set<String>, private val function: (String, () -> Unit) -> Unit, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        model.download(selectedIds, announce = function)
        state.value = null
    }
}

/**
 * Asks the model to remove downloads for the captured ids, then ends selection mode.
 */
private class DeleteSelectedDownloadsAction(private val model: ShowViewModel, private val selectedIds: Set<String>, private val function: (String, () -> Unit) -> Unit, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        model.deleteDownloads(selectedIds, announce = function)
        state.value = null
    }
}
