/*
 * Exposes downloaded episodes, settings and followed shows' auto-download counts as StateFlows for
 * the downloads screen, and launches repository writes for user actions. Each flow is shared with
 * a five-second WhileSubscribed timeout and starts from an empty or default value until the
 * repository emits.
 */
package com.cyrora.prism.ui.downloads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.repo.DownloadRepository
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.ui.Fmt
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class DownloadsViewModel @Inject constructor(
    private val downloads: DownloadRepository,
    podcasts: PodcastRepository,
    private val settings: SettingsRepository,
) : ViewModel() {

    /**
     * The five-second grace keeps the upstream collection alive across brief unsubscriptions, such
     * as a configuration change, instead of restarting it.
     */
    val items: StateFlow<List<EpisodeWithShow>> = downloads.observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val prefs: StateFlow<Settings> = settings.settings.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Settings())

    /** Auto-download counts of the followed shows that have auto-download enabled. */
    val autoShows: StateFlow<List<Int>> = podcasts.observeFollowing()
        .map { list -> list.filter { it.autoDownloadCount > 0 }.map { it.autoDownloadCount } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Returns the launched Job at once; the deletion finishes asynchronously in viewModelScope.
     */
    fun delete(id: String) = viewModelScope.launch { downloads.delete(id) }

    fun toggleWifi() = viewModelScope.launch {
        // update passes the current settings, so the flag is flipped relative to the stored value.
        settings.update { it.copy(autoDownloadWifiOnly = !it.autoDownloadWifiOnly) }
    }

    // Advances to the next delete-after step, wrapping around; an unknown value starts at the first step.
    fun cycleDeleteAfter() = viewModelScope.launch {
        settings.update {
            val steps = Fmt.DELETE_STEPS
            // From the last step, index size-1 plus one gives size, and size.mod(size) is 0, so it
            // wraps to the first step.
            it.copy(deleteAfterPlayedHours = steps[(steps.indexOf(it.deleteAfterPlayedHours) + 1).mod(steps.size)])
        }
    }

    /**
     * Read from the repository on every access rather than cached.
     */
    val directoryPath: String
        get() = downloads.directory.absolutePath
}
