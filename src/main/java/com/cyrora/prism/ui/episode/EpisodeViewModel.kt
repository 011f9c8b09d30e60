package com.cyrora.prism.ui.episode

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.cyrora.prism.data.ai.AiInsights
import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.data.repo.ChapterRepository
import com.cyrora.prism.data.repo.DownloadRepository
import com.cyrora.prism.data.repo.EpisodePalettes
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.repo.QueueRepository
import com.cyrora.prism.data.repo.SegmentRepository
import com.cyrora.prism.data.repo.YouTubeRepository
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.navigation.EpisodeRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

@HiltViewModel
class EpisodeViewModel @Inject constructor(
    handle: SavedStateHandle,
    private val podcasts: PodcastRepository,
    internal val queue: QueueRepository,
    private val downloads: DownloadRepository,
    internal val segmentRepo: SegmentRepository,
    private val youtube: YouTubeRepository,
    internal val chapterRepo: ChapterRepository,
    internal val aiInsights: AiInsights,
    private val episodePalettes: EpisodePalettes,
    settings: SettingsRepository,
) : ViewModel() {
    val id: String = handle.toRoute<EpisodeRoute>().id

    /**
     * WhileSubscribed(5000) keeps the source running for 5 s after the last collector leaves, so a
     * quick screen rotation does not restart it.
     */
    val episode = podcasts.observeEpisode(id)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    val inQueue = SpecialMatchFlow(queue.observe(), this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val defaultSpeed = MappedFloatFlow(settings.settings)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 1f)

    internal val _chapters = MutableStateFlow<List<Chapter>>(emptyList())
    val chapters = _chapters.asStateFlow()

    /**
     * Skip segments for this episode, by the video it plays from. Segments are keyed by video id,
     * and a video first seen here is asked of SponsorBlock.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val segments = PlaysFromYouTubeIdFlow(episode)
        .distinctUntilChanged()
        .onEach { videoId ->
            if (videoId != null) viewModelScope.launch(block = SegmentsAction(this@EpisodeViewModel, videoId))
        }
        .transformLatest { videoId -> SpecialSegmentsFlatMap(this@EpisodeViewModel)(this, videoId) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** When this episode's segments were last checked — `null` until it has been checked. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val segmentsCheckedAt = EpisodeYoutubeIdFlow(episode)
        .distinctUntilChanged()
        .transformLatest { videoId -> SpecialCheckedAtFlatMap(this@EpisodeViewModel)(this, videoId) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** Live settings. */
    val settingsNow = settings.settings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), Settings())

    /** The AI summary for this episode, or null when there isn't one yet. Re-read whenever the
     *  insights report a change. */
    val summary = kotlinx.coroutines.flow.flow {
        // Emits at once so the summary shows without waiting for a change.
        emit(aiInsights.summary(id))
        // Re-reads only when the change reported is for this episode.
        aiInsights.changed.collect(SummaryCollector(this@EpisodeViewModel, this))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** True while [id]'s own summary is being generated. */
    val writingSummary = EpisodeMatchFlow(aiInsights.working, this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    init {
        viewModelScope.launch { _chapters.value = chapterRepo.chapters(id) }
        // Refresh generated insights for this episode.
        aiInsights.request(id)
        viewModelScope.launch {
            // Insights can rewrite chapters, so reload them whenever this episode's insights
            // change.
            aiInsights.changed.collect(ChaptersCollector(this@EpisodeViewModel))
        }
    }

    /**
     * mapLatest cancels an unfinished palette when a newer episode value arrives.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val palette = episode.mapLatest { it?.let { ep -> episodePalettes.of(ep) } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** This episode's row among the queue's waiting rows, if it is waiting. */
    val waiting = WaitEntityFlow(queue.observeWaitingRows(), this)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /** True while this episode's show is being matched on YouTube. */
    val showMatching = combine(youtube.matching, episode, ShowMatchingPredicate())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // ── Actions ──────────────────────────────────────────────────────────────

    fun toggleQueue() = viewModelScope.launch {
        // Reads inQueue's last held value, which only tracks the queue while something collects
        // it.
        if (inQueue.value) queue.remove(id) else queue.enqueue(id)
    }

    /** Releases this episode from its wait into Up Next, offering an undo. */
    fun addNow(announce: (message: String, undo: () -> Unit) -> Unit) = viewModelScope.launch {
        // Captured before the release so the undo can put back the same row. If the episode is not
        // waiting, nothing is released and nothing is announced.
        val entry = waiting.value ?: return@launch
        queue.releaseNow(id)
        announce("Added to Up Next") { viewModelScope.launch(block = RestoreWaitingAction(this@EpisodeViewModel, entry)) }
    }

    fun download() = viewModelScope.launch {
        val downloadState = episode.value?.episode?.downloadState ?: return@launch
        // Only states 0 and 4 start a download; every other state deletes. Does nothing while the
        // episode has not loaded.
        if (downloadState == 0 || downloadState == 4) {
            downloads.enqueue(id)
        } else {
            downloads.delete(id)
        }
    }

    fun setPlayed(played: Boolean) = viewModelScope.launch {
        podcasts.setPlayed(id, played)
    }

    fun checkYouTube() = viewModelScope.launch {
        // No-op until the episode and its show have loaded.
        episode.value?.show?.id?.let { youtube.check(it) }
    }

    /** Asks SponsorBlock for this episode's skip segments now. Tells `tell` when there turn out
     *  to be none. Ignored while a check is already running. */
    private val _checkingSegments = MutableStateFlow(false)
    val checkingSegments = _checkingSegments.asStateFlow()
    fun checkSegments(tell: (String) -> Unit) = viewModelScope.launch {
        // viewModelScope runs on the main dispatcher, so this check and the set below cannot
        // interleave between two taps.
        if (_checkingSegments.value) return@launch
        _checkingSegments.value = true
        val count = youtube.refreshSegments(id)
        _checkingSegments.value = false
        if (count == 0) tell("Still no SponsorBlock segments")
    }

    // ── Finding the YouTube video for this episode ────────────────────────────

    private val _finding = MutableStateFlow(false)
    val finding = _finding.asStateFlow()

    fun findOnYouTube() = viewModelScope.launch {
        _finding.value = true
        // A failure is swallowed so the finding flag always resets.
        runCatching { youtube.findEpisode(id) }
        _finding.value = false
    }

    private val _videoSearch = MutableStateFlow(VideoSearch())
    val videoSearch = _videoSearch.asStateFlow()

    /** Opens the picker with the candidates found for this episode. */
    fun openVideoPicker() = viewModelScope.launch {
        // Starts a fresh VideoSearch, which drops any earlier query and results.
        _videoSearch.value = VideoSearch(loading = true)
        val results = runCatching { youtube.videoCandidates(id) }.getOrDefault(emptyList())
        // Copies the current value rather than the one set above, so a query typed while loading
        // is kept. A failed lookup ends as an empty list with searched set.
        _videoSearch.value = _videoSearch.value.copy(loading = false, results = results, searched = true)
    }

    fun setVideoQuery(q: String) { _videoSearch.value = _videoSearch.value.copy(query = q) }

    fun searchVideos(onPicked: () -> Unit) = viewModelScope.launch {
        // Trimmed first so stray spaces around a pasted link still parse as a video id.
        val q = _videoSearch.value.query.trim()
        // A pasted URL or bare id is the video itself — do not search the words of a URL.
        YouTubeClient.videoId(q)?.let {
            // A recognised id is picked directly, with no search and no loading state.
            youtube.pickVideo(id, it)
            onPicked()
            return@launch
        }
        _videoSearch.value = _videoSearch.value.copy(loading = true)
        val results = runCatching { youtube.videoCandidates(id, q) }.getOrDefault(emptyList())
        _videoSearch.value = _videoSearch.value.copy(loading = false, results = results, searched = true)
    }

    fun pickVideo(videoId: String, onDone: () -> Unit) = viewModelScope.launch {
        youtube.pickVideo(id, videoId)
        onDone()
    }

    /** "Use the podcast's own audio" for this episode instead of YouTube. */
    fun usePodcastAudio(onDone: () -> Unit) = viewModelScope.launch {
        youtube.usePodcastAudio(id)
        onDone()
    }

    /** Clears this episode's YouTube override. */
    fun resetOverride(onDone: () -> Unit) = viewModelScope.launch {
        _finding.value = true
        // Failure is swallowed, so onDone runs either way.
        runCatching { youtube.resetOverride(id) }
        _finding.value = false
        onDone()
    }

    fun useYouTube() = viewModelScope.launch {
        // Sets the source for the whole show, not just this episode.
        episode.value?.show?.id?.let { youtube.setSource(it, "YOUTUBE") }
    }

}
