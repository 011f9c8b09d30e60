/*
 * Renders one show's page from a ShowViewModel. It collects the model's flows as lifecycle-aware
 * state and shows an error or a skeleton until the show arrives. Once it has loaded, it draws a
 * lazy list with a header, the filter chips, an order toggle, an optional season row and one row
 * per episode. Filter, season and order choices are held in the composable and reapplied to the
 * full episode list on every recomposition. Actions go to the model or to navigation, and removals
 * pass through a confirmation dialog whose completion callback raises an undo message that calls
 * model.restore().
 */
package com.cyrora.prism.ui.show

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.LocalUndo
import com.cyrora.prism.ui.components.SpectrumGround

@Composable
fun ShowScreen(nav: PrismNav, model: ShowViewModel = hiltViewModel()) {
    val player = LocalPlayer.current
    val show by model.show.collectAsStateWithLifecycle()
    val episodes by model.episodes.collectAsStateWithLifecycle()
    val error by model.error.collectAsStateWithLifecycle()
    val matchedCount by model.matchedCount.collectAsStateWithLifecycle()
    val matching by model.matching.collectAsStateWithLifecycle()
    val channels by model.channelSearch.collectAsStateWithLifecycle()
    val autoAdd by model.autoAddGlobal.collectAsStateWithLifecycle()
    val ytRefreshing by model.ytRefreshing.collectAsStateWithLifecycle()
    var menuExpanded by rememberSaveable { mutableStateOf(false) }
    // These choices use rememberSaveable, so filter, season and order survive configuration
    // changes and state restoration, unlike confirmRemoveEp below, which uses plain remember.
    var filter by rememberSaveable { mutableStateOf(EpisodeFilter.All) }
    var newestFirst by rememberSaveable { mutableStateOf(true) }
    var seasonFilter by rememberSaveable { mutableStateOf<Int?>(null) }
    var confirmRemove by rememberSaveable { mutableStateOf(false) }
    var confirmUnflag by rememberSaveable { mutableStateOf(false) }
    var confirmRemoveEp by remember { mutableStateOf<EpisodeEntity?>(null) }
    // Shows a message with an Undo action through the shared undo controller.
    val controller = LocalUndo.current
    // Keyed on the controller, so the same lambda instance is reused until the undo controller
    // itself changes.
    val onMessage = remember(controller) { { msg: String, back: () -> Unit -> controller.show(msg, back) } }
    // Id of the episode now playing, used to mark its row.
    val playingId = player.nowPlaying.collectAsStateWithLifecycle().value?.episode?.id
    val chromeInset = LocalChromeInset.current

    // Copied into a local because a delegated `by` property cannot be smart-cast, and everything
    // after the null check needs a non-null show.
    val set = show
    if (set == null) {
        // No show yet: the error state if loading failed, otherwise a skeleton.
        if (error != null) {
            SpectrumGround(Modifier.fillMaxSize()) {
                DeadEnd(
                    onBack = { nav.back() },
                    title = "Couldn't add this show",
                    message = error.orEmpty(),
                )
            }
        } else {
            // Skeleton built from the directory hint while the show loads.
            ShowSkeleton(nav, model.hint, model.id)
        }
        // The early return lets all code below treat set as non-null.
        return
    }
    val palette = set.palette
    val accent = Color(palette.accent)
    val accent2 = Color(palette.accent2)

    // Episodes without a season are dropped before de-duplicating and sorting, so seasons 2, 1,
    // null, 2 become [1, 2].
    val seasons = episodes.mapNotNull { it.season }.distinct().sorted()
    var shown = episodes
    // The season filter is applied first, then the chip filter, then the order, and all three work
    // on a fresh copy each recomposition.
    if (seasonFilter != null) shown = shown.filter { it.season == seasonFilter }
    shown = shown.filter { ep ->
        when (filter) {
            EpisodeFilter.All -> true
            EpisodeFilter.Unplayed -> !ep.played
            // Short: known duration under 30 minutes.
            EpisodeFilter.Short -> ep.durationSec in 1..1799
            // Only episodes fully downloaded to the device.
            EpisodeFilter.Downloaded -> ep.downloadState == 3
        }
    }
    // Reversal only flips whatever order the model supplies, so newest-first means "as delivered".
    if (!newestFirst) shown = shown.reversed()
    // Downloaded episodes across the whole feed, shown on the downloaded chip.
    val downloadedCount = episodes.count { it.downloadState == 3 }
    // Newest episode by publish time, shown in the header.
    val newestAt = episodes.maxByOrNull { it.publishedAt }
    val ytRefreshCallback = model.refreshing.collectAsStateWithLifecycle()
    SpectrumGround(Modifier.fillMaxSize(), palette) {
        // The 110.dp bottom padding leaves room below the last row. The refresh callback is
        // remembered per model, so the modifier gets a stable lambda across recompositions.
        LazyColumn(contentPadding = PaddingValues(top = chromeInset, bottom = 110.dp), modifier = Modifier
            .fillMaxSize()
            .then(
                // Pull-to-refresh only for YouTube-backed shows.
                if (set.source == ShowSource.YouTube) Modifier.pullToRefresh(ytRefreshing, remember(model) { { model.refreshYouTubeEpisodes() } })
                else Modifier
            )) {
            item {
                // Header: hero block and inline show actions.
                Column(Modifier
                    .fillMaxWidth()
                    .padding(20.dp, 6.dp, 20.dp, 0.dp)) {
                    RadialHierarchy(nav = nav) {
                        Column {
                            HeroBlock(set, palette, newestAt, showOnTitle = true)
                            // Removal depends on the show's user flag: an unflagged show asks to
                            // remove it entirely, while a flagged one only asks to drop the flag.
                            ShowActionsRow(
                                show = set,
                                episodeCount = episodes.size,
                                matching = matching,
                                accent = accent,
                                onFind = { model.openAddShow() },
                                onRefresh = { model.refresh() },
                                onReingest = { model.reIngest() },
                                onRemove = {
                                    if (!set.user) confirmRemove = true
                                    else confirmUnflag = true
                                },
                                autoAdd = autoAdd,
                                onAutoAdd = { model.setAutoAdd(it) },
                                channelVideosBadge = channelVideosBadge(set, episodes),
                                onAddAsShows = { model.promoteAllVideos() }
                            )
                            // Matching progress, hidden once it reports done.
                            if (matching != null && matching?.startsWith("done ") == false) {
                                // This is reached only when matching is non-null and lacks the
                                // "done " prefix, so the elvis fallback never actually applies.
                                Text(matching ?: "", color = ink2, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 6.dp))
                            }
                            // Videos found on the channel, shown as chips.
                            if (set.source == ShowSource.YouTube && channels.isNotEmpty()) {
                                Spacer(Modifier.height(8.dp))
                                // At most eight channel titles are shown, each followed by an
                                // arrow, and selecting one does nothing.
                                ChipRow(channels.take(8).map { "${it.title} ›" }, accent = ora, activeIndex = null, onSelect = {})
                            }
                        }
                    }
                }
            }

            item {
                // The chip count comes from downloadedCount over the whole feed, so it stays the
                // same while other filters are active.
                FilterChipsRow(accent, filter, downloadedCount) { filter = it }
            }

            // Newest-first / oldest-first toggle.
            item {
                OrderToggleRow(newestFirst) { newestFirst = it }
            }

            // The row appears when there are at least two distinct seasons or any trailer. For
            // example, a single-season feed with no trailers skips it.
            if (seasons.size > 1 || episodes.any { it.trailer }) {
                item { SeasonTrailerRow(accent, nav, seasons, seasonFilter, model, episodes) { seasonFilter = it } }
            }

            // Rows are keyed by episode id so their state follows the episode when filtering or
            // reordering moves it. Lazy list keys must be unique, so ids must not repeat in shown.
            items(shown, key = { it.id }) { ep ->
                // Ids already in the queue, to label the row's queue action.
                val queueIds = player.queue.collectAsStateWithLifecycle().value.map { it.id }
                // Most callbacks go straight to the model or nav. onRemove only stores the
                // episode, which opens the confirmation dialog further down, and the YouTube
                // fallback reports its result through onMessage with an undo that calls
                // model.restore().
                EpisodeRow(
                    ep = ep,
                    showName = set.title,
                    showArtColor = set.artColor,
                    accent = accent,
                    playing = playingId == ep.id,
                    onOpen = { nav.toEpisode(ep.id) },
                    onPlay = { model.play(ep) },
                    onAddNext = { model.addNext(ep) },
                    onUpNext = { model.upNext(ep) { nav.toEpisode(ep.id) } },
                    transcribing = model.transcriptState(ep).value,
                    onTranscribe = { model.transcribe(ep) },
                    onShowTranscript = { nav.toTranscriptAt(ep.id, 0) },
                    onQueueYouTubeFallback = { model.queueYouTubeFallback(ep) { onMessage(it) { model.restore() } } },
                    youTubeFallback = model.youTubeFallbackAvailable(ep),
                    onRemove = { confirmRemoveEp = ep },
                    inQueue = ep.id in queueIds,
                    offline = ep.downloadState == 3,
                    onDownload = { model.download(ep) },
                )
            }

            // This checks the unfiltered feed, so when filters hide every episode the list simply
            // ends with no placeholder.
            if (episodes.isEmpty()) {
                item {
                    Box(Modifier
                        .fillMaxWidth()
                        .padding(26.dp), contentAlignment = Alignment.Center) {
                        Text("No episodes yet — syncing…", color = ink2, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }

        PlaylistMatchDialogHost(model)

        // Confirms unflagging the show.
        if (confirmUnflag) {
            // The flag is cleared before calling the model, so the dialog closes at once. The
            // completion callback then offers an undo through model.restore().
            ShowUnflagDialog(
                title = set.title,
                onConfirm = {
                    confirmUnflag = false
                    model.setUser(false) { onMessage("Unflagged ${set.title}", { model.restore() }) }
                },
                onDismiss = { confirmUnflag = false },
            )
        }
        // Confirms removing the whole show; an Undo is offered afterwards.
        if (confirmRemove) {
            // This dialog is shown for shows without the user flag. Confirming closes it first,
            // then model.remove reports back through onMessage with an undo.
            AlertDialog(
                onDismissRequest = { confirmRemove = false },
                title = { Text("Remove ${set.title}?") },
                text = {
                    Text("This permanently removes the show, all of its episodes, transcripts, and imported playlists from your library. You can add it back later, but your local listening data for these episodes will be discarded. This cannot be undone — though an Undo appears for a few seconds after.")
                },
                confirmButton = {
                    TextButton(onClick = {
                        confirmRemove = false
                        model.remove { onMessage("Removed ${set.title}", { model.restore() }) }
                    }) { Text("Remove") }
                },
                dismissButton = { TextButton(onClick = { confirmRemove = false }) { Text("Cancel") } },
            )
        }

        // Confirms removing a single episode.
        val removing = confirmRemoveEp
        // The local copy allows the smart cast and keeps the episode inside the button lambda even
        // after confirmRemoveEp has been reset to null.
        if (removing != null) {
            // Confirming clears the pending episode before removeEpisode runs, and the undo
            // message it raises calls model.restore().
            AlertDialog(
                onDismissRequest = { confirmRemoveEp = null },
                title = { Text("Remove this episode?") },
                text = { Text("“${removing.title}” will be removed from the show. It will return if The Show re-syncs. This cannot be undone.") },
                confirmButton = {
                    TextButton(onClick = {
                        confirmRemoveEp = null
                        model.removeEpisode(removing) { onMessage("Episode removed.", { model.restore() }) }
                    }) { Text("Remove") }
                },
                dismissButton = { TextButton(onClick = { confirmRemoveEp = null }) { Text("Cancel") } },
            )
        }
    }
}
