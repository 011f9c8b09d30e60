/*
 * Exposes the Up Next queue, its held YouTube rows, per-episode sponsor discounts and settings as
 * StateFlows for the queue screen, and runs queue edits that can be undone. Each flow stays active
 * while collected and for five seconds after the last collector leaves. The edit methods launch in
 * viewModelScope and give the caller's announce callback a message plus an undo lambda. Where undo
 * must restore order, the order is snapshotted before the change. sponsorSec is derived from
 * items, so it follows every queue change.
 */
package com.cyrora.prism.ui.queue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.YouTubeWaitEntity
import com.cyrora.prism.data.repo.QueueRepository
import com.cyrora.prism.data.repo.SegmentRepository
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.ui.components.plural
import com.cyrora.prism.ui.playsFromYouTube
import com.cyrora.prism.ui.skippableSec
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class QueueViewModel @Inject constructor(
    private val queue: QueueRepository,
    private val settings: SettingsRepository,
    private val segments: SegmentRepository,
) : ViewModel() {
    val items: StateFlow<List<EpisodeWithShow>> =
        queue.observe().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val prefs: StateFlow<Settings> =
        settings.settings.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Settings())

    /** Skippable sponsor seconds per episode id, for every YouTube row in the queue. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val sponsorSec: StateFlow<Map<String, Int>> = items
        .map { list ->
            // episode id → (videoId, sponsor skipping enabled)
            list.filter { it.playsFromYouTube }
                .associate { it.episode.id to (it.episode.youtubeVideoId!! to it.show.sponsorBlockEnabled) }
        }
        .distinctUntilChanged()
        .onEach { ids ->
            // fetch this list's segments so unwatched rows (never in feed/player caches) get discounts too
            ids.values.forEach { (videoId, sb) -> if (sb) viewModelScope.launch { segments.segments(videoId) } }
        }
        .flatMapLatest { ids ->
            if (ids.isEmpty()) flowOf(emptyMap())
            else combine(segments.observe(ids.values.map { it.first }), settings.settings) { segs, s ->
                val byVideo = segs.groupBy { it.videoId }
                // Rows with sponsor skipping off get 0, and enabled rows with no stored segments
                // get skippableSec of an empty list. For example, {e1→(v1,true), e2→(v2,false)}
                // yields e1 from v1's segments and e2 as 0. Settings are combined in, so changing
                // them recomputes every value.
                ids.mapValues { (_, v) -> if (v.second) byVideo[v.first].orEmpty().skippableSec(s) else 0 }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /** Held episodes joined to their wait rows; episodes without a wait row are left out. */
    val waiting: StateFlow<List<Pair<EpisodeWithShow, YouTubeWaitEntity>>> =
        combine(queue.observeWaiting(), queue.observeWaitingRows()) { shows, rows ->
            val byEp = rows.associateBy { it.episodeId }
            // A held episode without a matching wait row is dropped rather than paired with null,
            // and results keep the order of observeWaiting.
            shows.mapNotNull { s -> byEp[s.episode.id]?.let { s to it } }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun remove(id: String, announce: (String, () -> Unit) -> Unit): Job = viewModelScope.launch {
        // The order is captured before removal so undo can put the row back in its old position.
        // The undo lambda launches its own coroutine because it may be called after this one has
        // finished.
        val prev = queue.order()
        queue.remove(id)
        announce("Removed from Up Next") { viewModelScope.launch { queue.restoreOrder(prev) } }
    }
    fun move(from: Int, to: Int): Job = viewModelScope.launch { queue.move(from, to) }
    /** Hold a row waiting for YouTube; Undo stops waiting and restores the old order. */
    fun hold(id: String, announce: (String, () -> Unit) -> Unit): Job = viewModelScope.launch {
        val prev = queue.order()
        queue.hold(id)
        // Undo stops the wait first, then restores the order saved before hold.
        announce("Waiting for YouTube") { viewModelScope.launch {
            queue.stopWaiting(id)
            queue.restoreOrder(prev)
        } }
    }
    /** Queue a held row now; Undo restores its wait row. */
    fun releaseNow(row: YouTubeWaitEntity, announce: (String, () -> Unit) -> Unit): Job = viewModelScope.launch {
        // No order snapshot is taken here; undo only reinstates the saved wait row, passed whole
        // to restoreWaiting.
        queue.releaseNow(row.episodeId)
        announce("Added to Up Next") { viewModelScope.launch { queue.restoreWaiting(row) } }
    }
    fun stopWaiting(row: YouTubeWaitEntity, announce: (String, () -> Unit) -> Unit): Job = viewModelScope.launch {
        queue.stopWaiting(row.episodeId)
        announce("Stopped waiting") { viewModelScope.launch { queue.restoreWaiting(row) } }
    }
    fun clearPlayed(announce: (String, () -> Unit) -> Unit): Job = viewModelScope.launch {
        val prev = queue.order()
        queue.clearPlayed()
        // Removals are counted by comparing order sizes: 7 rows before and 4 after gives 3.
        val removed = prev.size - queue.order().size
        // When nothing was played, nothing is announced and no undo is offered.
        if (removed > 0) {
            announce("Cleared " + plural(removed, "played episode")) { viewModelScope.launch { queue.restoreOrder(prev) } }
        }
    }

    /**
     * The flip happens inside update on the current settings rather than on prefs.value, so it
     * works even when prefs has no collector.
     */
    fun toggleAutoAdd(): Job = viewModelScope.launch { settings.update { it.copy(autoAddNew = !it.autoAddNew) } }
    fun dismissWaitTip(): Job = viewModelScope.launch { settings.update { it.copy(waitTipSeen = true) } }
}
