package com.cyrora.prism.ui.show

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.repo.DownloadRepository
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.repo.QueueRepository
import com.cyrora.prism.data.repo.YouTubeRepository
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.navigation.ShowRoute
import com.cyrora.prism.ui.components.plural
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ShowViewModel @Inject constructor(
    handle: SavedStateHandle,
    internal val podcasts: PodcastRepository,
    private val youtube: YouTubeRepository,
    internal val queue: QueueRepository,
    private val downloads: DownloadRepository,
    settingsRepo: SettingsRepository,
) : ViewModel() {
    val id: String = handle.toRoute<ShowRoute>().id

    /** The directory hint the repository holds for this show, if any. */
    val hint = podcasts.hint(id)

    /**
     * WhileSubscribed(5_000) keeps the upstream alive for 5 s after the last collector leaves, so
     * a brief resubscribe does not restart it.
     */
    val show: StateFlow<ShowEntity?> =
        podcasts.observeShow(id).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val episodes: StateFlow<List<EpisodeEntity>> =
        podcasts.observeEpisodes(id)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** The global auto-download default. */
    val autoAddGlobal: StateFlow<Boolean> =
        AutoAddNewFlow(settingsRepo.settings)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), true)

    /** How many of this show's episodes are matched to a video. */
    val matchedCount: StateFlow<Int> =
        youtube.observeMatchedCount(id)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0)

    /** True while this show is among those being matched on YouTube. */
    val matching: StateFlow<Boolean> =
        SubscribedFlow(youtube.matching, this)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    private val _ytRefreshing = MutableStateFlow(false)
    val ytRefreshing: StateFlow<Boolean> = _ytRefreshing.asStateFlow()

    /** Re-checks this show on YouTube and reports the outcome through [tell]. */
    fun refreshYouTube(tell: (String) -> Unit) = viewModelScope.launch {
        // A second call while a refresh is running is ignored; the flag is set and cleared on the
        // main coroutine, so the check and the set cannot interleave.
        if (_ytRefreshing.value) return@launch
        _ytRefreshing.value = true
        // Any failure becomes null, so the flag below is always cleared and the outcome is still
        // reported.
        val r = runCatching { youtube.refreshShow(id) }.getOrNull()
        _ytRefreshing.value = false
        tell(
            buildList {
                if (r == null) add("Couldn't reach YouTube")
                else {
                    // Matches and SponsorBlock results are reported separately.
                    add(if (r.newlyMatched > 0) "${r.newlyMatched} more matched" else "No new matches")
                    // The SponsorBlock part appears only when episodes were checked. For example,
                    // 2 matched, 5 checked and 3 segmented gives "2 more matched · SponsorBlock
                    // for 3 of 5"; 0 matched and 0 checked gives just "No new matches".
                    if (r.checked > 0) add(
                        if (r.newlySegmented > 0) "SponsorBlock for ${r.newlySegmented} of ${r.checked}" else "no new SponsorBlock"
                    )
                }
            }.joinToString(" · ").replaceFirstChar { it.uppercase() }
        )
    }

    private val _channelSearch = MutableStateFlow(ChannelSearch())
    /** State of the channel search sheet. */
    val channelSearch: StateFlow<ChannelSearch> = _channelSearch.asStateFlow()
    private val _error = MutableStateFlow<String?>(null)
    /** Why the feed couldn't load, set only when no show is available. */
    val error: StateFlow<String?> = _error.asStateFlow()

    /** Loads the show on open, then refreshes its episodes. */
    init {
        viewModelScope.launch {
            // ensureShow runs first; if it throws, the refresh is skipped and the same failure
            // handling applies.
            runCatching {
                podcasts.ensureShow(id)
                podcasts.refresh(id)
            }.onFailure { e ->
                if (show.value == null) {
                    _error.value = e.message ?: "Couldn't load this feed"
                }
            }
        }
    }

    private var searchJob: Job? = null

    /** Opens the channel search prefilled with the show's own title. */
    fun startChannelSearch() {
        // Does nothing until the show has loaded, since its title is the starting query.
        val title = show.value?.title ?: return
        _channelSearch.value = ChannelSearch(query = title)
        searchChannels()
    }

    fun setChannelQuery(q: String) {
        _channelSearch.value = _channelSearch.value.copy(query = q)
    }

    /** Searches YouTube for channels matching the current query, cancelling any earlier search. */
    fun searchChannels() {
        // The query is read before launching, so edits made during the search do not change what
        // is searched.
        val q = _channelSearch.value.query
        // Only one search runs at a time; starting a new one cancels the earlier job.
        searchJob?.cancel()
        _channelSearch.value = _channelSearch.value.copy(loading = true, error = null)
        searchJob = viewModelScope.launch {
            val found = runCatching { youtube.findChannels(q) }
            // A search cancelled by a newer one stops here and leaves the state to that search.
            ensureActive()
            // On failure the results are emptied. searched marks that a search finished, even with
            // no results.
            _channelSearch.value = _channelSearch.value.copy(
                loading = false,
                results = found.getOrDefault(emptyList()),
                error = if (found.isFailure)
                    "Couldn't reach YouTube for that. Check the link, or try searching by name."
                else null,
                searched = true,
            )
        }
    }

    /** Links the show to the chosen channel. */
    fun pickChannel(c: com.cyrora.prism.data.source.youtube.YtChannel) = viewModelScope.launch {
        youtube.setChannel(id, com.cyrora.prism.data.source.YouTubeChannelRef(c.url, c.name))
    }

    /** Sets which source this show plays from. */
    fun setSource(pref: String) = viewModelScope.launch { youtube.setSource(id, pref) }

    /** Checks YouTube for a video match for this show. */
    fun checkYouTube() = viewModelScope.launch { youtube.check(id) }

    fun setFollowing(following: Boolean) = viewModelScope.launch { podcasts.setFollowing(id, following) }

    /**
     * Turns auto-download on, keeping the show's count but at least 1, or off (0).
     * Turning it on refreshes the feed right away.
     */
    fun setAutoDownload(on: Boolean) = viewModelScope.launch {
        // A stored count of 3 stays 3 when turned on, while 0 or a missing show becomes 1. Turning
        // it off always stores 0.
        val n = show.value?.autoDownloadCount ?: 0
        podcasts.setAutoDownload(listOf(id), if (on) n.coerceAtLeast(1) else 0)
        if (!on) return@launch
        // Refresh failures are ignored here; the setting is already saved.
        runCatching { podcasts.refresh(id) }
    }

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    fun refresh() {
        // The flag is set before the launch, so a repeated call made before the coroutine starts
        // is still rejected. runCatching lets the flag clear after a failure.
        if (_refreshing.value) return
        _refreshing.value = true
        viewModelScope.launch {
            runCatching { podcasts.refresh(id) }
            _refreshing.value = false
        }
    }

    /** Marks episodes played or unplayed; the undo restores their earlier state. */
    fun setPlayed(ids: Collection<String>, played: Boolean, announce: (String, () -> Unit) -> Unit) =
        viewModelScope.launch {
            // The snapshot is taken before the change, so undo can restore each episode's own
            // earlier state.
            val before = podcasts.snapshotEpisodes(ids)
            podcasts.setPlayed(ids, played)
            val n = "Marked ${plural(ids.size, "episode")} ${if (played) "played" else "unplayed"}"
            announce(n) { viewModelScope.launch { restoreEpisodes(this@ShowViewModel, before) } }
        }

    fun queue(ids: List<String>, announce: (String, () -> Unit) -> Unit) = viewModelScope.launch {
        // The queue order is captured before adding, so undo returns Up Next to exactly this
        // order.
        val before = queue.order()
        ids.forEach { queue.add(it) }
        val n = "Added ${plural(ids.size, "episode")} to Up Next"
        announce(n) { viewModelScope.launch { restoreQueueOrder(this@ShowViewModel, before) } }
    }

    /**
     * Downloads the selected episodes that aren't already on the device, then offers Undo: deletes
     * the downloads that were started.
     */
    fun download(ids: Collection<String>, announce: (String, () -> Unit) -> Unit) =
        viewModelScope.launch {
            // An unknown episode yields null, not 0, so it is skipped.
            val targets = ids.filter { podcasts.episode(it)?.episode?.downloadState == 0 }
            targets.forEach { downloads.enqueue(it) }
            // Undo deletes only what this call enqueued, not episodes already downloading.
            announce("Downloading ${plural(targets.size, "episode")}") { viewModelScope.launch { targets.forEach { downloads.delete(it) } } }
        }

    /**
     * Removes the downloaded file for each selected episode (only those actually downloaded), then
     * offers Undo: re-enqueues the deleted episodes so they download again.
     */
    fun deleteDownloads(ids: Collection<String>, announce: (String, () -> Unit) -> Unit) =
        viewModelScope.launch {
            // An unknown episode falls back to state 0 and is skipped.
            val targets = ids.filter { (podcasts.episode(it)?.episode?.downloadState ?: 0) == 3 }
            targets.forEach { downloads.delete(it) }
            // Undo re-enqueues only the captured targets, launching its own coroutine since the
            // undo isn't suspending.
            announce("Removed ${plural(targets.size, "download")}") { viewModelScope.launch { targets.forEach { downloads.enqueue(it) } } }
        }

    /** Marks every unplayed episode of this show played, sparing [except]. */
    fun markAllPlayed(except: String?, announce: (String, () -> Unit) -> Unit) = viewModelScope.launch {
        val ids = podcasts.unplayedIn(listOf(id), except)
        // With nothing to mark, the message is given with an undo that does nothing.
        if (ids.isEmpty()) return@launch announce("Everything here is already played") {}
        // Snapshot the touched episodes so the undo restores exactly them.
        val before = podcasts.snapshotEpisodes(ids)
        podcasts.setPlayed(ids, true)
        announce("Marked ${plural(ids.size, "episode")} played") {
            viewModelScope.launch { restoreAllPlayed(before) }
        }
    }

    fun update(transform: (ShowEntity) -> ShowEntity) = viewModelScope.launch {
        // Does nothing while the show is not loaded; the transform applies to the latest loaded
        // value.
        show.value?.let { podcasts.updateShow(transform(it)) }
    }
}
