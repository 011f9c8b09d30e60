/*
 * Exposes the podcast library screen's data as StateFlows built from repository streams, and turns
 * user actions into coroutines in the view model's scope. The layout and sort flows read from the
 * settings stream, and their setters write back through settings.update, so new values arrive
 * through that same stream. Bulk show and episode edits take a snapshot before changing anything.
 * They then pass a message and an undo callback to the caller's announce function, and that
 * callback restores the snapshot. A shared flag keeps refresh from running twice at once.
 */
package com.cyrora.prism.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.db.ClipWithEpisode
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.FolderEntity
import com.cyrora.prism.data.db.ShowWithCounts
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.settings.LibrarySort
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.ui.components.plural
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val podcasts: PodcastRepository,
    private val settings: SettingsRepository,
) : ViewModel() {

    /**
     * Starts as null rather than empty, so a library that has not loaded yet can be told apart
     * from one with no shows. WhileSubscribed(5_000) keeps the upstream collection alive for five
     * seconds after the last collector leaves, so a brief gap in collection does not restart it.
     */
    val shows: StateFlow<List<ShowWithCounts>?> = podcasts.observeLibrary()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val folders: StateFlow<List<FolderEntity>> = podcasts.observeFolders()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val listView: StateFlow<Boolean> = settings.settings
        .map { it.libraryList }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /** How the shows grid reorders — persisted across launches. */
    val sort: StateFlow<LibrarySort> = settings.settings
        .map { it.librarySort }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LibrarySort.UNPLAYED)

    /**
     * Only refresh writes this flag, and refreshing exposes it under a read-only type.
     */
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing

    /**
     * Asks the repository for at most 80 items.
     */
    val episodes: StateFlow<List<EpisodeWithShow>> = podcasts.observeLatest(80)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val history: StateFlow<List<EpisodeWithShow>> = podcasts.observeHistory()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val clips: StateFlow<List<ClipWithEpisode>> = podcasts.observeClips()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * The sort flow above does not change here directly; it picks up the new value when the
     * settings stream emits it.
     */
    fun setSort(s: LibrarySort) = viewModelScope.launch { settings.update { it.copy(librarySort = s) } }

    fun refresh() {
        // Returns early while a refresh is still running, so repeated taps start only one
        // refreshAll.
        if (_refreshing.value) return
        _refreshing.value = true
        viewModelScope.launch {
            // runCatching swallows any failure from refreshAll so that the next line still clears
            // the flag; an escaping exception would leave refreshing stuck at true and block every
            // later refresh.
            runCatching { podcasts.refreshAll() }
            _refreshing.value = false
        }
    }

    /**
     * Unlike the show and episode edits below, clip and folder operations offer no undo.
     */
    fun deleteClip(id: Long) = viewModelScope.launch { podcasts.deleteClip(id) }
    /** Flip Grid ↔ List and persist across launches. */
    fun toggleListView() = viewModelScope.launch { settings.update { it.copy(libraryList = !it.libraryList) } }

    fun createFolder(name: String, showIds: List<String>) = viewModelScope.launch { podcasts.createFolder(name, showIds) }
    fun renameFolder(id: Long, name: String) = viewModelScope.launch { podcasts.renameFolder(id, name) }
    fun deleteFolder(id: Long) = viewModelScope.launch { podcasts.deleteFolder(id) }

    /** Snapshot the chosen shows, apply [change], and offer an Undo that puts the prior values back. */
    private fun changeShows(
        ids: List<String>,
        message: String,
        announce: (String, () -> Unit) -> Unit,
        change: suspend () -> Unit,
    ) = viewModelScope.launch {
        // The snapshot must be taken before change runs; a snapshot taken afterwards would hold
        // the new values, and undo would restore nothing.
        val snapshot = podcasts.snapshotShows(ids)
        change()
        // announce is called only after change finishes. The undo lambda is not a suspend function
        // and may run after this coroutine ends, so it launches its own coroutine.
        announce(message) { viewModelScope.launch { podcasts.restoreShows(snapshot) } }
    }

    /** Move several shows into [folder], or out of all folders when null. */
    fun fileShows(ids: List<String>, folder: FolderEntity?, announce: (String, () -> Unit) -> Unit) =
        changeShows(
            ids,
            if (folder != null) "Moved ${plural(ids.size, "show")} to ${folder.name}"
            else "Moved ${plural(ids.size, "show")} out of folders",
            announce,
        ) { podcasts.fileShows(ids, folder?.id) }

    fun setAutoQueue(ids: List<String>, on: Boolean, announce: (String, () -> Unit) -> Unit) =
        changeShows(ids, "Auto-queue ${if (on) "on" else "off"} for ${plural(ids.size, "show")}", announce) {
            podcasts.setAutoQueue(ids, on)
        }

    /**
     * Any count above zero is reported as on, and zero or below as off; the count itself is passed
     * through unchanged.
     */
    fun setAutoDownload(ids: List<String>, count: Int, announce: (String, () -> Unit) -> Unit) =
        changeShows(ids, "Auto-download ${if (count > 0) "on" else "off"} for ${plural(ids.size, "show")}", announce) {
            podcasts.setAutoDownload(ids, count)
        }

    fun setSponsorBlock(ids: List<String>, on: Boolean, announce: (String, () -> Unit) -> Unit) =
        changeShows(ids, "SponsorBlock ${if (on) "on" else "off"} for ${plural(ids.size, "show")}", announce) {
            podcasts.setSponsorBlock(ids, on)
        }

    /** Unfollow several shows; undo adds them back. */
    fun unfollow(ids: List<String>, announce: (String, () -> Unit) -> Unit) =
        changeShows(ids, "Unfollowed ${plural(ids.size, "show")}", announce) {
            podcasts.unfollow(ids)
        }

    /** Mark every unplayed episode of [ids] (except [except]) as played. */
    fun markPlayed(ids: List<String>, except: String?, announce: (String, () -> Unit) -> Unit) =
        viewModelScope.launch {
            // The episode list is fixed first and reused for the snapshot and the update, so undo
            // restores only the episodes this call marked.
            val episodeIds = podcasts.unplayedIn(ids, except)
            val snapshot = podcasts.snapshotEpisodes(episodeIds)
            podcasts.setPlayed(episodeIds, true)
            announce("Marked ${plural(episodeIds.size, "episode")} played") {
                viewModelScope.launch { podcasts.restoreEpisodes(snapshot) }
            }
        }
}
