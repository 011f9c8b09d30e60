package com.cyrora.prism.ui.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.repo.DiscoverCharts
import com.cyrora.prism.data.repo.DiscoverRepository
import com.cyrora.prism.data.repo.ForYou
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.source.DirectoryResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class DiscoverViewModel @Inject constructor(
    private val podcasts: PodcastRepository,
    private val charts: DiscoverRepository,
) : ViewModel() {

    private val _search = MutableStateFlow(SearchState())
    val search: StateFlow<SearchState> = _search.asStateFlow()

    private val _rising = MutableStateFlow<List<DirectoryResult>>(emptyList())
    val rising: StateFlow<List<DirectoryResult>> = _rising.asStateFlow()
    private val _playing = MutableStateFlow<List<DirectoryResult>>(emptyList())
    val playing: StateFlow<List<DirectoryResult>> = _playing.asStateFlow()

    /**
     * Starts true until a cached or fetched chart arrives, or a fetch ends.
     */
    private val _chartsLoading = MutableStateFlow(true)
    val chartsLoading: StateFlow<Boolean> = _chartsLoading.asStateFlow()
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing.asStateFlow()

    private val _forYou = MutableStateFlow(ForYou(emptyList(), emptyList()))
    val forYou: StateFlow<ForYou> = _forYou.asStateFlow()
    private var job: Job? = null

    init {
        viewModelScope.launch { // "For you" paints from cache first, then the network updates it if the cache is stale — same rhythm as the charts.
            val cached = charts.cachedForYou()
            if (cached != null) _forYou.value = charts.forYouOf(cached)
            if (charts.isStale(cached)) runCatching { charts.fetchForYou() }.onSuccess { _forYou.value = it }
        }
        viewModelScope.launch { // paint whatever is cached first, even if stale, then refresh only if it's stale
            val cached = charts.cached()
            if (cached != null) show(cached)
            if (charts.isStale(cached)) loadCharts()
        }
    }

    private fun show(c: DiscoverCharts) { _rising.value = c.rising; _playing.value = c.playing; _chartsLoading.value = false }

    /** Fetch fresh charts; swap them in on success, keep what's shown on failure. */
    private suspend fun loadCharts() {
        runCatching { charts.fetch() }.onSuccess { show(it) }
        // Cleared even on failure so the loading indicator stops; the previously shown charts stay
        // in place.
        _chartsLoading.value = false
    }

    /** Force a chart fetch and re-run whatever search is active, tracking it all on one spinner. */
    fun refresh() {
        // A second tap while a refresh is running is ignored, so there is never more than one
        // refresh at a time.
        if (_refreshing.value) return
        _refreshing.value = true
        viewModelScope.launch {
            val s = _search.value
            // coroutineScope returns only after every child launch finishes, so the spinner flag
            // is cleared once both the charts and the search have settled.
            coroutineScope { // charts and any live search reload in parallel — one spinner covers them all
                launch { loadCharts() }
                if (!s.query.isNullOrBlank()) launch { run(s.query, null) }
                else if (s.genre != null && s.genreId != null) launch { run(s.genre!!, s.genreId) }
            }
            _refreshing.value = false
        }
    }

    fun query(q: String) {
        // Typing drops any genre browse, so a refresh re-runs the typed query rather than the
        // genre.
        _search.value = _search.value.copy(query = q, genre = null)
        job?.cancel()
        // A blank query resets results, error and loading together instead of searching.
        if (q.isBlank()) { _search.value = SearchState(); return }
        // Debounce: a keystroke within 350 ms cancels this job before it searches, so only the
        // last pause in typing hits the network.
        job = viewModelScope.launch { delay(350); run(q, null) }
    }

    fun browse(genre: String, id: Int) {
        job?.cancel()
        // Loading is set before the coroutine starts, so the old results never show as current.
        _search.value = SearchState(query = "", genre = genre, genreId = id, loading = true)
        job = viewModelScope.launch { run(genre, id) }
    }

    /**
     * Cancelling first stops a pending search from repopulating the cleared state.
     */
    fun clear() { job?.cancel(); _search.value = SearchState() }

    private suspend fun run(term: String, genreId: Int?) {
        // Any earlier error is dropped so it does not outlive a new attempt.
        _search.value = _search.value.copy(loading = true, error = null)
        runCatching { podcasts.search(term, genreId) }
            .onSuccess { list ->
                _search.value = _search.value.copy(
                    loading = false,
                    results = list.distinctBy { it.feedUrl }, // one result per feed URL
                )
            }
            .onFailure { if (it is CancellationException) throw it; _search.value = _search.value.copy(loading = false, error = "Search failed. Check your connection.") }
    }

    /** Remember the directory result as a hint before opening; returns the trimmed feed URL. */
    fun prepareOpen(result: DirectoryResult): String { podcasts.rememberHint(result); return result.feedUrl.trim() }

    /** Subscribe to a feed by URL. Failure is returned to the caller in the result. */
    suspend fun addByUrl(url: String): Result<String> = runCatching { podcasts.subscribeByUrl(url) }
}
