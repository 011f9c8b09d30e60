/*
 * Drives a transcript search screen. Each query call stores the text, cancels any pending search
 * and, after a 300 ms pause, fetches matching segments, groups them by episode and publishes them
 * in state. On creation it also loads the saved transcript count into covered.
 */
package com.cyrora.prism.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.transcript.TranscriptRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TranscriptSearchViewModel @Inject constructor(
    private val transcripts: TranscriptRepository,
    private val podcasts: PodcastRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(TranscriptSearchState())
    val state: StateFlow<TranscriptSearchState> = _state.asStateFlow()

    private var job: Job? = null

    init {
        viewModelScope.launch { _state.value = _state.value.copy(covered = transcripts.savedCount()) }
    }

    fun query(q: String) {
        _state.value = _state.value.copy(query = q)
        // Cancelling first means only the latest query can write results, because an older job
        // still in its delay never runs.
        job?.cancel()
        // Fewer than two non-blank characters clears the results and resets searched instead of
        // searching.
        if (q.trim().length < 2) {
            _state.value = _state.value.copy(searching = false, results = emptyList(), searched = false)
            return
        }
        job = viewModelScope.launch {
            delay(300) // debounce keystrokes
            _state.value = _state.value.copy(searching = true)
            val hits = transcripts.search(q)
            // Segments whose episode lookup returns null are dropped, so hits from three episodes
            // with one unknown id yield two results.
            val episodes = hits.groupBy { it.episodeId }.mapNotNull { (id, segs) ->
                podcasts.episode(id)?.let { EpisodeHits(it, segs) }
            }
            _state.value = _state.value.copy(searching = false, results = episodes, searched = true)
        }
    }
}
