package com.cyrora.prism.playback

import android.content.ComponentName
import android.content.Context
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.cyrora.prism.data.repo.EpisodePalettes
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.palette.Palette
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch

private const val JUMP_CHAIN_MS = 10_000L
private const val JUMP_MIN_MS = 20_000L
private const val JUMP_UNDO_LEAD_MS = 3_000L
private const val SLEEP_FADE_MS = 30_000L

class PlayerConnection(
    context: Context,
    private val podcasts: PodcastRepository,
    private val episodePalettes: EpisodePalettes,
) {
    /**
     * The application context keeps this long-lived object from holding an Activity.
     */
    private val appContext = context.applicationContext
    private val settings: SettingsRepository = appContext.appBindings().userSettings
    /**
     * MainScope runs on the main thread, so the controller is built and used there.
     */
    private val scope = MainScope()
    private var controller: MediaController? = null

    private val _state = MutableStateFlow(PlayerUiState())

    // The selected episode's id; null when nothing is selected.
    private val episodeId = MutableStateFlow<String?>(null)

    /**
     * Switching episodes cancels the previous episode's observation, so a late palette lookup for
     * an old episode never reaches the flow.
     */
    private val nowPlaying: Flow<NowPlaying?> = episodeId.flatMapLatest { id ->
        if (id == null) flowOf(null) else podcasts.observeEpisode(id).transformLatest { joined ->
            if (joined == null) {
                // A missing episode row yields null, which makes the palette fall back to the
                // stored one.
                emit(null)
                return@transformLatest
            }
            // Paint first from the palette this device already has, then re-emit once the real
            // palette is known and store it as the now-playing palette.
            val heard = episodePalettes.peek(joined)
            emit(NowPlaying(joined.episode, joined.show, heard))
            // transformLatest cancels this lookup when the episode row changes, so the palette is
            // only stored for the latest row.
            val real = episodePalettes.of(joined)
            // The stored palette is only rewritten when the real one differs from what was already
            // shown.
            if (real != heard) {
                emit(NowPlaying(joined.episode, joined.show, real))
                settings.setNowPlaying(joined.episode.id, real)
            }
        }
    }

    // No palette without a selected episode; otherwise the now-playing palette, else the stored one.
    val palette: Flow<Palette?> = combine(episodeId, nowPlaying, settings.nowPlayingPalette) { id, np, cached ->
        when {
            // With no episode selected, this returns null even when a stored palette exists.
            id == null -> null
            np != null -> np.palette
            else -> cached
        }
    }

    // Connects to the playback service on first use and reuses that controller afterwards.
    private suspend fun controller(): MediaController =
        controller ?: MediaController.Builder(
            appContext,
            SessionToken(appContext, ComponentName(appContext, PlaybackService::class.java)),
        ).buildAsync().await().also { controller = it }

    private fun withController(block: (MediaController) -> Unit) {
        scope.launch { block(controller()) }
    }

    // Suspends until the player reports that it is playing.
    private suspend fun tick(): PlayerUiState = coroutineScope { _state.first { it.isPlaying } }
}
