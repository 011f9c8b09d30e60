/*
 * Exposes home screen state as StateFlows built from repository streams, each shared while
 * collected and kept alive five seconds after the last collector leaves. The rising list merges a
 * one-off chart load with the followed shows, so it refilters whenever follows change.
 * Construction starts the chart load, a YouTube rematch and a refresh of due shows, each in its
 * own coroutine.
 */
package com.cyrora.prism.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.repo.DiscoverRepository
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.repo.QueueRepository
import com.cyrora.prism.data.repo.YouTubeRepository
import com.cyrora.prism.data.source.DirectoryResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val podcasts: PodcastRepository,
    private val queue: QueueRepository,
    private val youtube: YouTubeRepository,
    private val charts: DiscoverRepository,
) : ViewModel() {

    val latest: StateFlow<List<EpisodeWithShow>> =
        podcasts.observeLatest(12).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val upNext: StateFlow<List<EpisodeWithShow>> =
        queue.observe().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val resume: StateFlow<EpisodeWithShow?> =
        podcasts.observeResume().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * A null start value lets the UI tell "not loaded yet" apart from an empty follow list.
     */
    val following: StateFlow<List<ShowEntity>?> =
        podcasts.observeFollowing().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    private val _rising = MutableStateFlow<List<DirectoryResult>>(emptyList())

    /** Top three rising shows that are not already followed. */
    val rising: StateFlow<List<DirectoryResult>> =
        combine(_rising, podcasts.observeFollowing()) { list, follows ->
            val followed = follows.map { it.id }.toSet()
            // A chart entry is dropped when its feedUrl equals a followed show's id; e.g. five
            // entries with two followed leave the first three of the remaining three.
            list.filter { it.feedUrl !in followed }.take(3)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    init {
        // Rising chart: served from the cache, refetched only when stale.
        viewModelScope.launch {
            // Any failure is swallowed here, so the rising list simply stays empty.
            runCatching {
                val cached = charts.cached()
                val snap = if (!charts.isStale(cached)) cached!! else charts.fetch()
                _rising.value = snap.rising
            }
        }
        // Re-run YouTube matching if the matcher changed.
        viewModelScope.launch { runCatching { youtube.rematchIfMatcherChanged() } }
        refresh(force = false)
    }

    /** force → refetch every show now; otherwise only the shows that are due.
     *  The refreshing flag stays up for the actual fetch work. */
    fun refresh(force: Boolean = true) {
        // Returns without starting work while a refresh is still running.
        if (_refreshing.value) return
        viewModelScope.launch {
            _refreshing.value = true
            // runCatching keeps an exception from skipping the reset below, so the flag always
            // comes down.
            runCatching { if (force) podcasts.refreshAll() else podcasts.refreshAllIfDue() }
            _refreshing.value = false
        }
    }

    fun enqueue(episodeId: String) {
        // The caller does not wait for this; the work is cancelled if the ViewModel is cleared
        // first.
        viewModelScope.launch { queue.enqueue(episodeId) }
    }
}
