/*
 * Builds the Library tab from the view model's flows: shows, folders, episodes, clips and history
 * are collected into Compose state, shows are sorted by the chosen order, and then filtered to the
 * open folder or to the top level. A two-column lazy grid always starts with a header, then adds
 * items for the chosen tab only, handing each item's content, key and span to small helper classes
 * that get the current lists. The selection, openFolderId and dialog holders are shared with those
 * helpers and with LibraryDialogs, so a tap in a row, tile or dialog changes what the next pass
 * draws. A null selection means selection mode is off; a non-null set shows the SelectionBar and
 * the select checks on rows and tiles.
 */
package com.cyrora.prism.ui.library

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.ClipWithEpisode
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.FolderEntity
import com.cyrora.prism.data.db.ShowWithCounts
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.settings.LibrarySort
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.NumeralPill
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.rememberRevealState
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.components.ChoiceMenu
import com.cyrora.prism.ui.components.Cover
import com.cyrora.prism.ui.components.FilterPill
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.LocalUndo
import com.cyrora.prism.ui.components.PlayButton
import com.cyrora.prism.ui.components.SelectCheck
import com.cyrora.prism.ui.components.SelectionAction
import com.cyrora.prism.ui.components.SelectionBar
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.TintButton
import com.cyrora.prism.ui.components.plural
import com.cyrora.prism.ui.components.selectCheckEnter
import com.cyrora.prism.ui.components.selectCheckExit
import com.cyrora.prism.ui.components.topInsets

/**
 * The Library tab: followed shows as a grid or list (sorted, filed in folders, selected by long
 * press for batch changes), the latest unplayed episodes, saved clips and the listening history.
 * The header opens transcript search, Downloads and Stats.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(nav: PrismNav, model: LibraryViewModel = hiltViewModel()) {
    val spectrum = LocalSpectrum.current
    val player = LocalPlayer.current
    val undo = LocalUndo.current
    // shows is read through orEmpty in the sort below, so a null value sorts as an empty list and
    // no show items are added.
    val shows by model.shows.collectAsStateWithLifecycle()
    val folders by model.folders.collectAsStateWithLifecycle()
    // Kept as a State holder, not unwrapped with by, because FolderItemContent, the show item
    // content and the span lambdas take the holder and read value when they run.
    val listView = model.listView.collectAsStateWithLifecycle()
    val sort by model.sort.collectAsStateWithLifecycle()
    val refreshing by model.refreshing.collectAsStateWithLifecycle()
    val episodes by model.episodes.collectAsStateWithLifecycle()
    val history by model.history.collectAsStateWithLifecycle()
    val clips by model.clips.collectAsStateWithLifecycle()
    val chromeInset = LocalChromeInset.current
    val accent = spectrum.accent.value

    // rememberSaveable keeps the chosen tab across activity recreation; selection and the open
    // dialog below use plain remember and start empty again.
    var tab by rememberSaveable { mutableStateOf(LibraryTab.Shows) }
    // Non-null while shows are being selected (a long press starts it).
    val selection = remember { mutableStateOf<Set<String>?>(null) }
    // Saved like the tab, so an open folder stays open after recreation; null means the top level
    // is shown.
    val openFolderId = rememberSaveable { mutableStateOf<Long?>(null) }
    // Any non-null value makes LibraryDialogs draw that dialog after the grid; setting it back to
    // null closes it.
    val dialog = remember { mutableStateOf<LibraryDialog?>(null) }
    var sortMenu by remember { mutableStateOf(false) }
    val grid = rememberLazyGridState()
    // The reveal state is tied to the grid state, and every item passes it a prefixed key and its
    // index through Modifier.reveal.
    val revealer = rememberRevealState(grid)
    // One pull state is shared by the refresh box and its custom indicator, so both follow the
    // same drag.
    val pull = rememberPullToRefreshState()

    // A folder deleted elsewhere closes itself.
    val openFolder = folders.firstOrNull { it.id == openFolderId.value }
    // Recomputed only when shows or sort change. For UNPLAYED, counts 3, 0 and 7 give the order 7,
    // 3, 0. AZ compares lowercased titles, so "apple" comes before "Banana". RECENT treats a null
    // latestAt as 0, so shows with no date go last. Kotlin's sort is stable, so ties keep their
    // incoming order.
    val sorted = remember(shows, sort) {
        val list = shows.orEmpty()
        when (sort) {
            LibrarySort.UNPLAYED -> list.sortedByDescending { it.unplayed }
            LibrarySort.AZ -> list.sortedBy { it.show.title.lowercase() }
            LibrarySort.RECENT -> list.sortedByDescending { it.latestAt ?: 0L }
        }
    }
    // The top level holds the shows in no folder; an open folder holds its own.
    val visible = sorted.filter { it.show.folderId == openFolder?.id }

    // The back handler is registered only while a folder is open and no selection is active;
    // system back then returns to the top level.
    if (openFolder != null && selection.value == null) BackHandler { openFolderId.value = null }

    SpectrumGround(Modifier.fillMaxSize()) {
        // onRefresh is remembered against the model, so the box gets the same callback until the
        // model changes.
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = remember(model) { LibraryRefreshAction(model) },
            modifier = Modifier.fillMaxSize(),
            state = pull,
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = pull,
                    isRefreshing = refreshing,
                    modifier = Modifier.align(Alignment.TopCenter).topInsets(),
                    containerColor = PrismColors.surfaceChrome,
                    color = accent,
                )
            },
        ) {
            // Two fixed columns. Items that return maxLineSpan fill the whole line, and items with
            // span 1 sit side by side. The 16 dp row gap applies only to the Shows tab in grid
            // mode; list rows and the other tabs stack with no gap.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize().topInsets(),
                state = grid,
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = chromeInset),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(if (listView.value || tab != LibraryTab.Shows) 0.dp else 16.dp),
            ) {
                // The header has a fixed key and spans the full line, so it stays the first item
                // whichever tab is shown.
                item(key = "header", span = { GridItemSpan(maxLineSpan) }) {
                    Column {
                        Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                            Spacer(Modifier.weight(1f))
                            // Each header action is remembered against nav, so the icons keep the
                            // same callback object across passes.
                            IconTapTarget(PrismIcon.Search, "Search transcripts", remember(nav) { LibrarySearchTranscriptsAction(nav) })
                            IconTapTarget(PrismIcon.Download, "Downloads", remember(nav) { LibraryDownloadsAction(nav) })
                            IconTapTarget(PrismIcon.Stats, "Stats", remember(nav) { LibraryStatsAction(nav) })
                        }
                        StrokeTitle("Library", PrismType.screenTitle, spectrum.accent2.value, Modifier.staggeredEntrance(0))
                        Spacer(Modifier.height(16.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Picking a tab also clears the selection, so a batch selection made
                            // on Shows never carries over to another tab.
                            LibraryTab.entries.forEach { t ->
                                FilterPill(t.label, t == tab, accent, {
                                    tab = t
                                    selection.value = null
                                })
                            }
                        }
                        Spacer(Modifier.height(18.dp))
                    }
                }

                // Only the chosen tab's items are added after the header. Each branch adds its own
                // full-width hint item when its list is empty.
                when (tab) {
                    LibraryTab.Shows -> {
                        // At the top level this row holds sort, new folder and view mode. Inside a
                        // folder it holds close, rename and delete for that folder.
                        item(key = "tools", span = { GridItemSpan(maxLineSpan) }) {
                            if (openFolder == null) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Box(Modifier.weight(1f)) {
                                        // The button only opens the menu. ChoiceMenu's dismiss
                                        // callback sets sortMenu back to false, and
                                        // LibrarySortAction gets the pick.
                                        TintButton(sort.label, accent, { sortMenu = true }, icon = PrismIcon.Sort, height = 40.dp)
                                        ChoiceMenu(
                                            sortMenu, { sortMenu = false },
                                            LibrarySort.entries.map { it to it.label }, sort, accent,
                                            remember(model) { LibrarySortAction(model) },
                                        )
                                    }
                                    // A folder made from here starts with no shows, unlike one
                                    // made from the Move dialog, which carries the selected ids.
                                    IconTapTarget(PrismIcon.CreateFolder, "New folder", { dialog.value = LibraryDialog.NewFolder(emptyList()) })
                                    // The icon and label name the mode a tap switches to, not the
                                    // current one.
                                    IconTapTarget(
                                        if (listView.value) PrismIcon.GridView else PrismIcon.ViewList,
                                        if (listView.value) "Show as grid" else "Show as list",
                                        remember(model) { LibraryToggleListViewAction(model) },
                                    )
                                }
                            } else {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    IconTapTarget(PrismIcon.ArrowBack, "Close folder", { openFolderId.value = null })
                                    PrismText(openFolder.name, PrismType.title(20.sp), Modifier.weight(1f).padding(start = 4.dp))
                                    // Rename and delete are offered only from inside a folder, so
                                    // the folder they act on is always the open one.
                                    IconTapTarget(PrismIcon.Edit, "Rename folder", { dialog.value = LibraryDialog.Rename(openFolder) })
                                    IconTapTarget(PrismIcon.Delete, "Delete folder", { dialog.value = LibraryDialog.DeleteFolder(openFolder) })
                                }
                            }
                            Spacer(Modifier.height(10.dp))
                        }
                        // Folders are listed only at the top level. Inside an open folder with no
                        // shows, a hint takes their place; the top level gets no hint when it has
                        // no unfiled shows.
                        if (openFolder == null) {
                            // Gets the full sorted list, not visible, so each folder can pick out
                            // its own shows in the current sort order.
                            val folderContent = FolderItemContent(folders, sorted, revealer, openFolderId, selection, listView)
                            // Keys are "f" plus the folder id, so folder 5 is "f5" and cannot
                            // clash with an "s" show key. In list mode each folder takes the full
                            // line; in grid mode it takes one of the two columns.
                            items(
                                folders.size,
                                key = ItemKey({ _, f -> "f" + (f as FolderEntity).id }, folders),
                                span = ItemSpan({ scope, _, _ -> GridItemSpan(if (listView.value) scope.maxLineSpan else 1) }, folders),
                                contentType = NoContentType(folders),
                            ) { folderContent(this, it) }
                        } else if (visible.isEmpty()) {
                            item(key = "empty-folder", span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletons_LibraryScreenKt.emptyFolderHint)
                        }
                        // Built from visible, so only the shows of the current level are drawn
                        // here.
                        val showContent = LibraryGridItemContent(visible, nav, revealer, selection, listView, openFolderId)
                        // Show keys are "s" plus the show id.
                        items(
                            visible.size,
                            key = LibraryGridItemKey({ _, s -> "s" + s.show.id }, visible),
                            // In the grid the first show at the top level takes the whole line.
                            span = ItemSpan({ scope, i, _ ->
                                GridItemSpan(if (listView.value || (i == 0 && openFolderId.value == null)) scope.maxLineSpan else 1)
                            }, visible),
                            contentType = NoContentType(visible),
                        ) { showContent(this, it) }
                    }
                    // Every episode takes the full line and is keyed "e" plus the episode id; an
                    // empty list shows the caught-up hint instead.
                    LibraryTab.Episodes -> {
                        if (episodes.isEmpty()) {
                            item(key = "caught-up", span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletons_LibraryScreenKt.allCaughtUpHint)
                        }
                        val content = LibraryGridItem(episodes, nav, revealer)
                        items(
                            episodes.size,
                            key = LibraryGridKeyFromList({ _, e -> "e" + e.episode.id }, episodes),
                            span = LibraryGridSpanFromList({ scope, _, _ -> GridItemSpan(scope.maxLineSpan) }, episodes),
                            contentType = LibraryGridContentTypeFromList(episodes),
                        ) { content(this, it) }
                    }
                    // Clips get the player and the model so each row can start playback or remove
                    // the clip. Keys are "c" plus the clip id.
                    LibraryTab.Clips -> {
                        if (clips.isEmpty()) {
                            item(key = "no-clips", span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletons_LibraryScreenKt.noClipsHint)
                        }
                        val content = ClipItemContent(clips, revealer, player, model)
                        items(
                            clips.size,
                            key = LibraryGridKey({ _, c -> "c" + c.clip.id }, clips),
                            span = LibraryGridSpan({ scope, _, _ -> GridItemSpan(scope.maxLineSpan) }, clips),
                            contentType = LibraryGridContentType(clips),
                        ) { content(this, it) }
                    }
                    // History rows reuse EpisodeItemContent. Keys are "h" plus the episode id,
                    // matching the reveal keys that class uses.
                    LibraryTab.History -> {
                        if (history.isEmpty()) {
                            item(key = "no-history", span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletons_LibraryScreenKt.noHistoryHint)
                        }
                        val content = EpisodeItemContent(history, nav, revealer)
                        items(
                            history.size,
                            key = ItemKey({ _, e -> "h" + (e as EpisodeWithShow).episode.id }, history),
                            span = ItemSpan({ scope, _, _ -> GridItemSpan(scope.maxLineSpan) }, history),
                            contentType = NoContentType(history),
                        ) { content(this, it) }
                    }
                }
            }
        }

        // A null selection becomes an empty list. picked is filtered from the full sorted list, so
        // shows inside folders count too.
        val chosen = selection.value.orEmpty().toList()
        val picked = sorted.filter { it.show.id in chosen }
        // Each toggle turns the setting off when every picked show already has it on, and on
        // otherwise. With two of three shows queued, the label reads "Auto-queue on" and all three
        // are set. all is true on an empty list, so with nothing picked every label reads "off".
        val allQueue = picked.all { it.show.autoQueueNew }
        // Auto-download counts as on for any count above zero. The action below writes 0 to turn
        // it off and 1 to turn it on.
        val allDownload = picked.all { it.show.autoDownloadCount > 0 }
        val allSponsor = picked.all { it.show.sponsorBlockEnabled }
        SelectionBar(
            visible = selection.value != null,
            count = chosen.size,
            total = visible.size,
            accent = accent,
            actions = listOf(
                SelectionAction("Move to folder", PrismIcon.Folder) { dialog.value = LibraryDialog.MoveTo(chosen) },
                SelectionAction(if (allQueue) "Auto-queue off" else "Auto-queue on", PrismIcon.PlaylistAdd) {
                    // undo's show function is handed to the model as a callback. The toggles leave
                    // the selection in place so several can be applied in a row.
                    model.setAutoQueue(chosen, !allQueue, undo::show)
                },
                SelectionAction(if (allDownload) "Auto-download off" else "Auto-download on", PrismIcon.Download) {
                    model.setAutoDownload(chosen, if (allDownload) 0 else 1, undo::show)
                },
                SelectionAction(if (allSponsor) "SponsorBlock off" else "SponsorBlock on", PrismIcon.SmartDisplay) {
                    model.setSponsorBlock(chosen, !allSponsor, undo::show)
                },
                SelectionAction("Mark played", PrismIcon.DoneAll) {
                    // The episode playing now keeps its place.
                    model.markPlayed(chosen, player.nowPlaying.value?.episode?.id, undo::show)
                    // Marking played and unfollowing end selection mode once the model call is
                    // made.
                    selection.value = null
                },
                SelectionAction("Unfollow", PrismIcon.Remove) {
                    model.unfollow(chosen, undo::show)
                    selection.value = null
                },
            ),
            onSelectAll = {
                selection.value = if (chosen.size == visible.size) null else visible.map { it.show.id }.toSet()
            },
            onClose = { selection.value = null },
            noun = "show",
        )
    }

    // Drawn outside SpectrumGround and only while a dialog is set. It gets the shared holders so a
    // dialog can clear the selection, close the folder or swap itself for another dialog.
    dialog.value?.let { LibraryDialogs(it, folders, model, dialog, selection, openFolderId) }
}

/** The dialog [d] on screen: name a new folder, rename or delete one, or move shows into one. */
@Composable
private fun LibraryDialogs(
    d: LibraryDialog,
    folders: List<FolderEntity>,
    model: LibraryViewModel,
    dialog: MutableState<LibraryDialog?>,
    selection: MutableState<Set<String>?>,
    openFolderId: MutableState<Long?>,
) {
    val undo = LocalUndo.current
    // Every dialog closes by setting the shared holder to null, which removes LibraryDialogs from
    // the next pass.
    val close = { dialog.value = null }
    when (d) {
        is LibraryDialog.MoveTo -> AlertDialog(
            onDismissRequest = close,
            title = { Text("Move ${plural(d.showIds.size, "show")} to") },
            text = {
                Column {
                    // One button per folder. Picking one files the shows there, ends selection
                    // mode and closes the dialog.
                    folders.forEach { f ->
                        TextButton({
                            model.fileShows(d.showIds, f, undo::show)
                            selection.value = null
                            close()
                        }) { Text(f.name) }
                    }
                    // Swaps this dialog for a NewFolder dialog that carries the same show ids, so
                    // the new folder is created with those shows in it.
                    TextButton({ dialog.value = LibraryDialog.NewFolder(d.showIds) }, content = ComposableSingletons_LibraryScreenKt.newFolderButtonText)
                    TextButton({
                        // A null folder moves the shows out of all folders, back to the top level.
                        model.fileShows(d.showIds, null, undo::show)
                        selection.value = null
                        close()
                    }, content = ComposableSingletons_LibraryScreenKt.outOfFoldersButtonText)
                }
            },
            confirmButton = ComposableSingletons_LibraryScreenKt.placeholder,
            dismissButton = { TextButton(close, content = ComposableSingletons_LibraryScreenKt.cancelLabel1) },
        )
        is LibraryDialog.NewFolder -> NameDialog("New folder", "", "Create", close) { name ->
            model.createFolder(name, d.showIds)
            // Creating a folder ends selection mode, whether it was opened from the tools row or
            // from the Move dialog.
            selection.value = null
        }
        is LibraryDialog.Rename -> NameDialog("Rename folder", d.folder.name, "Rename", close) { name ->
            model.renameFolder(d.folder.id, name)
        }
        is LibraryDialog.DeleteFolder -> AlertDialog(
            onDismissRequest = close,
            title = { Text("Delete ${d.folder.name}?") },
            text = { Text("Its shows move back to the top of your library.") },
            confirmButton = {
                TextButton({
                    model.deleteFolder(d.folder.id)
                    // The folder is closed as well, since the delete dialog opens only from inside
                    // the folder being deleted.
                    openFolderId.value = null
                    close()
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(close, content = ComposableSingletons_LibraryScreenKt.cancelLabel3) },
        )
    }
}

/** A dialog asking for a folder name; [onDone] gets the trimmed, non-blank name. */
@Composable
private fun NameDialog(title: String, initial: String, confirm: String, onDismiss: () -> Unit, onDone: (String) -> Unit) {
    // The initial name is read only the first time the dialog is composed; after that the field
    // keeps what was typed.
    var name by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            val shape = RoundedCornerShape(12.dp)
            Box(
                Modifier.fillMaxWidth().height(52.dp)
                    .background(PrismColors.white.copy(alpha = 0.06f), shape)
                    .border(1.dp, PrismColors.hairline, shape)
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder shares the Box with the text field and is drawn only while the
                // field is empty, so the two sit in the same place.
                if (name.isEmpty()) PrismText("Folder name", PrismType.body(16.sp), color = PrismColors.text42)
                BasicTextField(
                    value = name,
                    onValueChange = { name = it },
                    singleLine = true,
                    textStyle = PrismType.body(16.sp).copy(color = PrismColors.text),
                    cursorBrush = SolidColor(PrismColors.text),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton({
                // The name is trimmed before onDone gets it, so "  News " arrives as "News". The
                // button is disabled while the name is blank, so whitespace alone is never
                // confirmed. onDismiss then closes the dialog.
                onDone(name.trim())
                onDismiss()
            }, enabled = name.isNotBlank()) { Text(confirm) }
        },
        dismissButton = { TextButton(onDismiss, content = ComposableSingletons_LibraryScreenKt.cancelLabel2) },
    )
}

/** The accent tint behind a selected show, fading in and out. */
@Composable
private fun selectTint(selected: Boolean?, accent: Color): Color =
    animateColorAsState(if (selected == true) accent.copy(alpha = 0.1f) else Color.Transparent, label = "showSelect").value

/** A followed show as a list row: cover, title, unplayed and total counts. */
@Composable
internal fun ShowRow(
    swc: ShowWithCounts,
    selected: Boolean?,
    modifier: Modifier,
    onLongClick: () -> Unit,
    onClick: () -> Unit,
) {
    val show = swc.show
    // The accent comes from the show's own palette, so the tint, check and count use each show's
    // color.
    val accent = Color(show.palette.accent)
    // selected is null outside selection mode, false for an unselected show and true for a
    // selected one. While selecting, the click label becomes "Select", and a long press starts
    // selection.
    Row(
        modifier.fillMaxWidth().height(68.dp)
            .bouncyClickable(
                if (selected != null) "Select" else show.title, pressedScale = 0.98f,
                onLongClick = onLongClick, onLongClickLabel = "Select shows", onClick = onClick,
            )
            .background(selectTint(selected, accent)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The check and its spacer slide in only while selecting, pushing the cover right.
        AnimatedVisibility(selected != null, enter = selectCheckEnter(), exit = selectCheckExit()) {
            Row {
                SelectCheck(selected == true, accent)
                Spacer(Modifier.width(14.dp))
            }
        }
        Cover(show.artUrl, show.title, show.palette, Modifier.size(52.dp), radius = 8.dp)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            PrismText(show.title, PrismType.rowTitle)
            // The subtitle gives the unplayed count, then the total episode count through plural.
            PrismText(
                "${swc.unplayed} unplayed · ${plural(swc.total, "episode")}",
                PrismType.label(11.sp, FontWeight.W500, 0.08f), color = PrismColors.text50, uppercase = true,
            )
        }
        // The trailing count is left out when nothing is unplayed.
        if (swc.unplayed > 0) PrismText("${swc.unplayed}", PrismType.title(18.sp), color = accent)
    }
}

/**
 * A followed show as a grid tile: square cover with the unplayed count on a numeral pill, then the
 * title. [wide] is set on the first tile of the top level, which spans the row as a banner.
 */
@Composable
internal fun ShowTile(
    swc: ShowWithCounts,
    wide: Boolean,
    selected: Boolean?,
    modifier: Modifier,
    onLongClick: () -> Unit,
    onClick: () -> Unit,
) {
    val show = swc.show
    val accent = Color(show.palette.accent)
    val shape = RoundedCornerShape(PrismGeometry.radiusCardLarge)
    Column(
        modifier.bouncyClickable(
            if (selected != null) "Select" else show.title, pressedScale = 0.97f, shape = shape,
            onLongClick = onLongClick, onLongClickLabel = "Select shows", onClick = onClick,
        ),
    ) {
        Box {
            // A wide tile draws its cover at 2:1 instead of square, so the banner tile keeps a
            // lower height across both columns.
            Cover(show.artUrl, show.title, show.palette, Modifier.fillMaxWidth().aspectRatio(if (wide) 2f else 1f), radius = 12.dp)
            // The numeral pill is drawn only when the show has unplayed episodes, in the cover's
            // bottom-left corner.
            if (swc.unplayed > 0) NumeralPill("${swc.unplayed}", accent, Modifier.align(Alignment.BottomStart).padding(8.dp))
            // The check appears only in selection mode and shows whether this tile is chosen.
            if (selected != null) SelectCheck(selected, accent, Modifier.align(Alignment.TopEnd).padding(8.dp))
        }
        Spacer(Modifier.height(8.dp))
        // The title turns to the show's accent while the tile is selected.
        PrismText(show.title, PrismType.body(14.sp, FontWeight.W700), color = if (selected == true) accent else PrismColors.text)
        PrismText(plural(swc.total, "episode"), PrismType.label(10.5.sp, FontWeight.W500, 0.08f), color = PrismColors.text50, uppercase = true)
    }
}

/** The small covers of up to [n] shows in a folder, overlapping. */
@Composable
private fun FolderCovers(shows: List<ShowWithCounts>, n: Int, size: Int) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Only the first n shows are drawn; a folder with fewer shows draws fewer covers, and one
        // with none draws an empty row. size is in dp.
        shows.take(n).forEach { Cover(it.show.artUrl, it.show.title, it.show.palette, Modifier.size(size.dp), radius = 6.dp) }
    }
}

/** A folder as a list row: folder glyph, name, show count and the first covers. */
@Composable
internal fun FolderRow(folder: FolderEntity, shows: List<ShowWithCounts>, modifier: Modifier, onOpen: () -> Unit) {
    Row(
        modifier.fillMaxWidth().height(68.dp).bouncyClickable(folder.name, pressedScale = 0.98f, onClick = onOpen),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(52.dp).background(PrismColors.surfaceSubtleStrong, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) { PrismIconImage(PrismIcon.Folder, null, tint = PrismColors.text78) }
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            PrismText(folder.name, PrismType.rowTitle)
            PrismText(plural(shows.size, "show"), PrismType.label(11.sp, FontWeight.W500, 0.08f), color = PrismColors.text50, uppercase = true)
        }
        // A folder row shows up to three covers at 32 dp.
        FolderCovers(shows, 3, 32)
    }
}

/** A folder as a grid tile: up to four covers in a square, the name and the show count. */
@Composable
internal fun FolderTile(folder: FolderEntity, shows: List<ShowWithCounts>, modifier: Modifier, onOpen: () -> Unit) {
    val shape = RoundedCornerShape(PrismGeometry.radiusCardLarge)
    Column(modifier.bouncyClickable(folder.name, pressedScale = 0.97f, shape = shape, onClick = onOpen)) {
        Box(
            Modifier.fillMaxWidth().aspectRatio(1f)
                .background(PrismColors.surfaceSubtle, shape)
                .border(1.dp, PrismColors.hairline, shape)
                .padding(8.dp),
        ) {
            // An empty folder shows the folder glyph instead of covers.
            if (shows.isEmpty()) {
                PrismIconImage(PrismIcon.Folder, null, Modifier.align(Alignment.Center), PrismColors.text50, 36.dp)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Up to four shows are split into rows of two. Three shows give [a, b] and
                    // [c].
                    shows.take(4).chunked(2).forEach { pair ->
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            pair.forEach {
                                Cover(it.show.artUrl, it.show.title, it.show.palette, Modifier.weight(1f).aspectRatio(1f), radius = 6.dp)
                            }
                            // A lone cover in the last row gets a weighted spacer beside it, so it
                            // stays half width instead of filling the row.
                            if (pair.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        PrismText(folder.name, PrismType.body(14.sp, FontWeight.W700))
        PrismText(plural(shows.size, "show"), PrismType.label(10.5.sp, FontWeight.W500, 0.08f), color = PrismColors.text50, uppercase = true)
    }
}

/** A saved clip: play button, its transcript text, the episode and the time span, and delete. */
@Composable
internal fun ClipRow(clip: ClipWithEpisode, modifier: Modifier, onPlay: () -> Unit, onOptions: () -> Unit) {
    val accent = LocalSpectrum.current.accent.value
    val c = clip.clip
    Row(
        modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PlayButton(false, accent, onPlay, size = 40.dp, iconSize = 20.dp)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // The clip's own text is used when it is not blank, then the episode title, then the
            // word "Clip".
            PrismText(c.text?.takeIf { it.isNotBlank() } ?: clip.episode?.title ?: "Clip", PrismType.body(14.sp, FontWeight.W600), maxLines = 3)
            Spacer(Modifier.height(4.dp))
            // Clip times are in seconds and are multiplied by 1000 for Fmt.clock, so a start of 65
            // is passed as 65000. The episode title is dropped from the line when it is null.
            PrismText(
                listOfNotNull(clip.episode?.title, "${Fmt.clock(c.startSec * 1000L)}–${Fmt.clock(c.endSec * 1000L)}").joinToString(" · "),
                PrismType.label(11.sp, FontWeight.W500, 0.06f), color = PrismColors.text50,
            )
        }
        // The delete icon calls onOptions, which the clip item content sets to the clip delete
        // action.
        IconTapTarget(PrismIcon.Delete, "Delete clip", onOptions, tint = PrismColors.text50, iconSize = 20.dp)
    }
}
