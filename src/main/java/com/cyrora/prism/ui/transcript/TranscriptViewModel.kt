package com.cyrora.prism.ui.transcript

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.transcript.GenerationState
import com.cyrora.prism.data.transcript.TranscriptGenerator
import com.cyrora.prism.data.transcript.TranscriptLine
import com.cyrora.prism.data.transcript.TranscriptRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TranscriptViewModel @Inject constructor(
    private val transcripts: TranscriptRepository,
    private val podcasts: PodcastRepository,
    private val generator: TranscriptGenerator,
) : ViewModel() {

    val generation: StateFlow<Map<String, GenerationState>> = generator.state
    val canGenerate: Boolean get() = generator.supported
    fun hasMicPermission(): Boolean = generator.hasMicPermission()
    fun generate(episodeId: String) = generator.start(episodeId)
    fun cancelGeneration(episodeId: String) = generator.cancel(episodeId)

    /** Episode being loaded, so a fetch started for an old episode cannot land its words on a new
     *  one. */
    private var loadedFor: String? = null

    private val _ui = MutableStateFlow<TranscriptUi>(TranscriptUi.Loading)
    val ui: StateFlow<TranscriptUi> = _ui.asStateFlow()

    /** Force a fresh lookup, even if [episodeId] is the episode already loaded. */
    fun reload(episodeId: String) { loadedFor = null; load(episodeId) }

    fun load(episodeId: String) {
        // Repeat calls for the loaded episode do nothing; reload clears this to force a new
        // lookup.
        if (loadedFor == episodeId) return
        loadedFor = episodeId
        // Set before launching, so the previous episode's transcript is not shown in the meantime.
        _ui.value = TranscriptUi.Loading
        viewModelScope.launch {
            // A failed lookup is caught and shown as None, the same as no transcript.
            val transcript = runCatching { transcripts.transcript(episodeId) }.getOrNull()
            // Only ever the *current* episode's answer; a load that finishes after the user moved
            // on to another episode is dropped.
            if (loadedFor == episodeId) {
                _ui.value = transcript?.let { TranscriptUi.Ready(episodeId, it) } ?: TranscriptUi.None
            }
        }
    }

    fun saveClip(episodeId: String, lines: List<TranscriptLine>): Job = viewModelScope.launch {
        if (lines.isEmpty()) return@launch
        // Start is floored and end rounded up to whole seconds, so the clip covers every line:
        // 1500–3200 ms gives 1–4 s. The clip text is the lines joined by spaces.
        podcasts.addClip(episodeId, (lines.first().startMs / 1000).toInt(), ((lines.last().endMs + 999) / 1000).toInt(), lines.joinToString(" ") { it.text })
    }
}
