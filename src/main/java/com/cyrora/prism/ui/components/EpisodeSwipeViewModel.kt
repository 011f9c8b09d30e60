package com.cyrora.prism.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.repo.DownloadRepository
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.repo.QueueRepository
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.settings.SwipeAction
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Executes the user's configurable [SwipeAction] for a swiped episode.
 *
 * This centralizes the queue / download / played / wait side effects; the caller
 * shows the feedback message and offers the undo it receives through the announce callback.
 */
@HiltViewModel
class EpisodeSwipeViewModel @Inject constructor(
    settingsRepo: SettingsRepository,
    private val queue: QueueRepository,
    private val downloads: DownloadRepository,
    private val podcasts: PodcastRepository,
) : ViewModel() {

    /**
     * Eager sharing starts collecting at creation; readers see the Settings() defaults until the
     * first value arrives.
     */
    val settings: StateFlow<Settings> =
        settingsRepo.settings.stateIn(viewModelScope, SharingStarted.Eagerly, Settings())

    /** Runs [action] on [episode] and reports it through [announce] together with an undo callback. */
    fun perform(
        action: SwipeAction,
        episode: EpisodeEntity,
        announce: (message: String, undo: () -> Unit) -> Unit,
    ): Job = viewModelScope.launch {
        val id = episode.id
        when (action) {
            SwipeAction.QUEUE, SwipeAction.PLAY_NEXT, SwipeAction.PLAY_LAST -> {
                // Capture the whole queue first so undo is exact even if this moves an
                // existing item rather than adding it.
                val before = queue.order()
                when (action) {
                    SwipeAction.QUEUE -> queue.enqueue(id)
                    SwipeAction.PLAY_NEXT -> queue.playNext(id)
                    else -> queue.add(id)
                }
                // The check uses the pre-change order, so it reports whether the episode was
                // already queued.
                val verb = if (before.contains(id)) "Moved in Up Next" else "Added to Up Next"
                // Undo starts its own coroutine, so it still works after this job finishes, but it
                // is dropped once the ViewModel is cleared.
                announce(verb) { viewModelScope.launch { queue.restoreOrder(before) } }
            }
            SwipeAction.DOWNLOAD -> {
                // Download states other than 0 and 4 get their download removed.
                if (episode.downloadState != 0 &&
                    episode.downloadState != 4
                ) {
                    downloads.delete(id)
                    announce("Download removed") {
                        viewModelScope.launch { downloads.enqueue(id) }
                    }
                } else {
                    downloads.enqueue(id)
                    announce("Downloading") { viewModelScope.launch { downloads.delete(id) } }
                }
            }
            SwipeAction.PLAYED -> {
                // The snapshot is taken before setPlayed so undo restores the episode's prior
                // fields rather than toggling again.
                val snapshot = podcasts.snapshotEpisodes(listOf(id))
                podcasts.setPlayed(id, !episode.played)
                // The verb reads the played flag from the passed-in entity, i.e. its state before
                // the toggle, so the message names the new state.
                val verb = if (episode.played) "Marked unplayed" else "Marked played"
                announce(verb) { viewModelScope.launch { podcasts.restoreEpisodes(snapshot) } }
            }
            SwipeAction.WAIT -> {
                // Put the episode on hold. Undo stops waiting and puts the queue back
                // exactly as it was.
                val before = queue.order()
                queue.hold(id)
                announce("Waiting for YouTube") {
                    // stopWaiting finishes before the order is restored because both run in one
                    // coroutine.
                    viewModelScope.launch { queue.stopWaiting(id); queue.restoreOrder(before) }
                }
            }
            // No announce call here, so the caller shows no message and gets no undo.
            SwipeAction.NONE -> Unit
        }
    }
}
