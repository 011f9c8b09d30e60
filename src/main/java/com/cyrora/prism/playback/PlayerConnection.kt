package com.cyrora.prism.playback

import android.content.ComponentName
import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.cyrora.prism.data.ai.AiInsights
import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.data.db.ClipEntity
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.repo.ChapterRepository
import com.cyrora.prism.data.repo.EpisodePalettes
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.repo.QueueRepository
import com.cyrora.prism.data.repo.WaveformRepository
import com.cyrora.prism.data.repo.YouTubeRepository
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.transcript.Transcript
import com.cyrora.prism.data.transcript.TranscriptRepository
import com.cyrora.prism.palette.Palette
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

private const val JUMP_CHAIN_MS = 10_000L
private const val JUMP_MIN_MS = 20_000L
private const val JUMP_UNDO_LEAD_MS = 3_000L
private const val SLEEP_FADE_MS = 30_000L

/**
 * App-side bridge to the playback service's [MediaController]. Loads episodes, publishes
 * reactive UI state, and mirrors the current episode to settings.
 */
@Singleton
class PlayerConnection @Inject constructor(
    @ApplicationContext private val context: Context,
    private val podcasts: PodcastRepository,
    internal val chapterRepo: ChapterRepository,
    internal val aiInsights: AiInsights,
    private val episodePalettes: EpisodePalettes,
    private val queue: QueueRepository,
    internal val settings: SettingsRepository,
    private val items: MediaItemFactory,
    private val db: PrismDatabase,
    private val skipEngine: SkipEngine,
    private val youtube: YouTubeRepository,
    private val sleepAtEnd: SleepAtEnd,
    private val waveformRepo: WaveformRepository,
    internal val transcriptRepo: TranscriptRepository,
) {
    /** Fires an episode id whenever its transcript changes. */
    val transcriptArrived: SharedFlow<String> = transcriptRepo.changed

    /** The transcript for this episode, or null if it can't be loaded. */
    suspend fun transcript(episodeId: String): Transcript? =
        runCatching { transcriptRepo.transcript(episodeId) }.getOrNull()

    /** The AI summary for this episode. */
    suspend fun aiSummary(episodeId: String) = aiInsights.summary(episodeId)

    /** Fires after AI summarize/suggest finishes. */
    val aiChanged = aiInsights.changed

    /** The episode currently being AI-described/suggested — so the UI spins on the right card. */
    val aiWorking = aiInsights.working

    /** Observes this episode's stored waveforms. */
    fun waveform(episodeId: String) = waveformRepo.observe(episodeId)

    val skips: StateFlow<SkipState> = skipEngine.state

    /**
     * SupervisorJob keeps one failed child from cancelling the rest, and Main.immediate runs work
     * inline when already on the main thread, so the controller and every state flow are touched
     * from that one thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var controller: MediaController? = null
    private var sleepJob: Job? = null
    /**
     * Completed exactly once, at the end of connect(); callers that arrive before then suspend on
     * it.
     */
    private val connecting = CompletableDeferred<MediaController>()

    internal val currentId = MutableStateFlow<String?>(null)

    /**
     * The episode being loaded, until the player is playing it or parked ready with it,
     * or playback fails.
     */
    private val _loadingId = MutableStateFlow<String?>(null)
    val loadingId: StateFlow<String?> = _loadingId.asStateFlow()

    /** The palette persisted from the last session, shown until the live one is known. */
    private val coldPalette = MutableStateFlow<Palette?>(null)

    /**
     * flatMapLatest drops the previous episode's observation as soon as the id changes, so a stale
     * episode never reappears, and a late palette lookup for an old episode never reaches the flow.
     */
    val nowPlaying: StateFlow<NowPlaying?> =
        currentId.flatMapLatest { id ->
            if (id == null) flowOf(null) else podcasts.observeEpisode(id).transformLatest<EpisodeWithShow?, NowPlaying?> { joined ->
                if (joined == null) {
                    // A missing episode row yields null, which makes the palette fall back to the
                    // stored one.
                    emit(null)
                    return@transformLatest
                }
                // Paint first from the palette this device already has, then re-emit once the real
                // palette is known and store it as the now-playing palette.
                val heard = episodePalettes.peek(joined) ?: joined.show.palette
                emit(NowPlaying(joined.episode, joined.show, heard))
                // transformLatest cancels this lookup when the episode row changes, so the palette is
                // only stored for the latest row.
                val real = episodePalettes.of(joined)
                // The stored palette is only rewritten when the real one differs from what was
                // already shown.
                if (real != heard) {
                    emit(NowPlaying(joined.episode, joined.show, real))
                    settings.setNowPlaying(joined.episode.id, real)
                }
            }
        }.stateIn(scope, SharingStarted.Eagerly, null)

    val palette: StateFlow<Palette?> =
        combine(currentId, nowPlaying, coldPalette) { id, np, cold ->
            when {
                id == null -> null
                np == null -> cold // no model yet: the persisted palette
                else -> np.palette // live: the artwork
            }
        }.stateIn(scope, SharingStarted.Eagerly, null)

    internal val _state = MutableStateFlow(PlayerUiState())
    val state: StateFlow<PlayerUiState> = _state.asStateFlow()

    internal val _chapters = MutableStateFlow<List<Chapter>>(emptyList())
    val chapters: StateFlow<List<Chapter>> = _chapters.asStateFlow()

    /** Whether the player UI is showing; the ticker only runs while it is. */
    private val uiVisible = MutableStateFlow(false)

    init {
        // Seed the palette from the last session so the first frame isn't the default.
        scope.launch {
            settings.nowPlaying.first()?.let { persisted ->
                coldPalette.value = persisted.palette
                // ...and the episode that was loaded, unless one is already current.
                if (currentId.value == null) currentId.value = persisted.episodeId
            }
        }
        scope.launch { settings.settings.collect(SettingsStateCollector(this@PlayerConnection)) }
        // Reload chapters whenever the playing episode or its source changes.
        scope.launch {
            // collectLatest cancels a chapter load still running for the old episode, so its
            // chapters can't overwrite the new one's.
            NowPlayingTripleFlow(nowPlaying)
                .distinctUntilChanged()
                .collectLatest { ChaptersLoader(this@PlayerConnection)(it) }
        }
        scope.launch { connect() }
        scope.launch { tick() }
        // Mirror end-of-episode sleep into the UI state.
        scope.launch { sleepAtEnd.armed.collect { armed -> _state.update { it.copy(sleepAtEnd = armed) } } }
        // Load skip segments for whichever episode becomes current.
        scope.launch { currentId.collect(MediaItemIdCollector(this@PlayerConnection)) }
    }

    /** Loads skip segments for an episode from the source it would play from. */
    internal suspend fun primeIdle(id: String) {
        // An episode missing from the database leaves the skip engine untouched.
        val withShow = db.episodes().getWithShow(id) ?: return
        val episode = withShow.episode
        var videoId: String? = null
        // With this download state and a local path, the file's own source decides; only a YouTube
        // download gets a video id. Otherwise the show's source preference decides.
        if (episode.downloadState == 3 && episode.localPath != null) {
            if (episode.downloadSource == "YOUTUBE") videoId = episode.youtubeVideoId
        } else if (withShow.show.sourcePref == "YOUTUBE") {
            videoId = episode.youtubeVideoId
        }
        // A null video id loads segments without a YouTube match.
        skipEngine.load(id, videoId)
    }

    private suspend fun connect() {
        val token = SessionToken(context, ComponentName(context, PrismPlaybackService::class.java))
        val mc = MediaController.Builder(context, token).buildAsync().await()
        controller = mc
        mc.addListener(listener)
        // Pick up a session that's already running (service started before our connection was up).
        mc.currentMediaItem?.mediaId?.let { currentId.value = it }
        syncFrom(mc)
        // Completed only after the listener is attached and state is synced, so a waiting caller
        // sees current values.
        connecting.complete(mc)
    }

    /** The connected controller, waiting for the connection if it isn't up yet. */
    internal suspend fun controller(): MediaController = controller ?: connecting.await()

    private val listener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            controller?.let { syncFrom(it) }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            controller?.let { mc ->
                if (playbackState == Player.STATE_IDLE && mc.mediaItemCount == 0) {
                    // The session was emptied: drop the episode if nothing is persisted, else keep
                    // its skip data ready.
                    scope.launch {
                        PlaybackStateHandler(this@PlayerConnection).execute()
                        currentId.value?.let { primeIdle(it) }
                    }
                }
                syncFrom(mc)
            }
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            mediaItem?.mediaId?.let { currentId.value = it }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int,
        ) {
            controller?.let { syncFrom(it) }
        }

        override fun onPlaybackParametersChanged(params: PlaybackParameters) {
            _state.update { it.copy(speed = params.speed) }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Without this the UI would stay in its loading state after a failed load.
            setLoading(null)
        }
    }

    private val _jump = MutableStateFlow<JumpUndo?>(null)
    val jump: StateFlow<JumpUndo?> = _jump.asStateFlow()

    /**
     * -1 means no preset chosen yet; cycleSleep increments before indexing, so the first tap lands
     * on index 0.
     */
    private var sleepPreset = -1

    private fun setLoading(id: String?) {
        _loadingId.value = id
        _state.update { it.copy(preparing = id != null) }
    }

    private fun syncFrom(c: Player) {
        // The player's own state turns loading off — once it's actually playing, or
        // parked ready without playWhenReady.
        _loadingId.value?.let { loading ->
            if (c.currentMediaItem?.mediaId == loading &&
                (c.isPlaying || (c.playbackState == Player.STATE_READY && !c.playWhenReady))
            ) setLoading(null)
        }
        // Media3 reports TIME_UNSET while the duration is unknown.
        val durationMs = c.duration
            .takeIf { it != C.TIME_UNSET }
            ?: fallbackDurationMs()
        // Scrubbing is disabled only for a ready, non-seekable item or an unknown duration.
        _state.update {
            it.copy(
                isPlaying = c.isPlaying,
                isBuffering = c.playbackState == Player.STATE_BUFFERING,
                positionMs = c.currentPosition.coerceAtLeast(0),
                durationMs = durationMs,
                speed = c.playbackParameters.speed,
                canSeek = durationMs > 0 &&
                    (c.currentMediaItem == null || c.playbackState != Player.STATE_READY || c.isCurrentMediaItemSeekable),
            )
        }
    }

    /**
     * The episode's stored length, e.g. 3600 s gives 3_600_000 ms; 0 when there is no model.
     */
    private fun fallbackDurationMs(): Long =
        (nowPlaying.value?.episode?.durationSec ?: 0).toLong() * 1000L

    /** The player screen appearing/leaving is what wakes (and quiets) the ticker. */
    fun setUiVisible(visible: Boolean) {
        uiVisible.value = visible
    }

    /**
     * Position ticker: runs only while the player UI is visible, polling quickly while
     * playing and otherwise waiting for playback to start.
     */
    private suspend fun tick() {
        // collectLatest cancels the polling loop as soon as the UI is hidden.
        uiVisible
            .collectLatest { visible ->
                if (!visible) return@collectLatest
                while (scope.isActive) {
                    val c = controller
                    if (c?.currentMediaItem != null) {
                        syncFrom(c)
                    } else {
                        // No media loaded: show the saved position from the episode model.
                        nowPlaying.value?.let { np ->
                            _state.update {
                                it.copy(
                                    positionMs = np.episode.positionSec.toLong() * 1000L,
                                    durationMs = np.episode.durationSec.toLong() * 1000L,
                                    canSeek = np.episode.durationSec > 0,
                                )
                            }
                        }
                    }
                    // Polls every 250 ms while playing; otherwise waits up to 5 s for playback to
                    // start, then refreshes anyway.
                    if (_state.value.isPlaying) delay(250) else withTimeoutOrNull(5_000) { _state.first { it.isPlaying } }
                }
            }
    }

    fun playFromQueue(episodeId: String) {
        scope.launch {
            // Null when nothing is current or the requested episode is already current; then it's
            // a plain play.
            val completedCurrent = currentId.value
                ?.takeIf { it != episodeId }
            if (completedCurrent == null) {
                play(episodeId)
                return@launch
            }
            controller?.let { c ->
                if (c.currentMediaItem?.mediaId == completedCurrent) {
                    // Saved only when the controller actually holds that episode, in whole
                    // seconds, e.g. 95_400 ms gives 95.
                    podcasts.savePosition(completedCurrent, (c.currentPosition / 1000L).toInt())
                }
            }
            // An unfinished current episode goes back to the front of the queue.
            if (db.episodes().get(completedCurrent)?.played == false) {
                queue.playNext(completedCurrent)
            }
            play(episodeId)
        }
    }

    /**
     * Loads an episode paused at [positionMs] without playing it. Returns the previously
     * current episode and its position (an empty pair when there was none), or null when
     * playback is running or the episode can't be prepared.
     */
    suspend fun cue(episodeId: String, positionMs: Long): Pair<String, Long>? {
        // Suspends until the controller has connected.
        val c = controller()
        if (c.isPlaying) return null
        val completedCurrent = currentId.value?.let { id ->
            val pos = if (c.currentMediaItem?.mediaId == id) c.currentPosition
            else (db.episodes().get(id)?.positionSec ?: 0).toLong() * 1000L
            // Live position when the controller holds it, else the stored seconds times 1000.
            id to pos
        }
        if (c.currentMediaItem?.mediaId == episodeId) {
            c.seekTo(positionMs)
            // The empty pair stands for "nothing was current".
            return completedCurrent ?: ("" to 0L)
        }
        // With an empty controller nothing is loaded into the player; only the current id and the
        // persisted now-playing change.
        if (c.currentMediaItem != null) {
            val mediaItem = items.prepare(episodeId) ?: return null
            c.setMediaItem(mediaItem.item, positionMs)
            c.setPlaybackSpeed(mediaItem.speed)
            c.prepare()
        }
        currentId.value = episodeId
        db.episodes().getWithShow(episodeId)?.let { np ->
            settings.setNowPlaying(episodeId, episodePalettes.peek(np))
        }
        return completedCurrent ?: ("" to 0L)
    }

    /** Fire-and-forget form of [cue]; an empty id is ignored. */
    fun cueLater(episodeId: String, positionMs: Long) {
        if (episodeId.isEmpty()) return
        scope.launch { cue(episodeId, positionMs) }
    }

    fun play(episodeId: String, startMs: Long? = null) {
        scope.launch {
            val previousId = currentId.value
            val mc = controller()
            // Pausing first keeps the old episode from playing on while the new one is prepared.
            if (previousId != episodeId && mc.isPlaying) {
                mc.pause()
            }
            // The loaded item is left alone here; only a current episode that isn't the loaded
            // item is kept in the queue.
            if (previousId != null && previousId != episodeId &&
                mc.currentMediaItem?.mediaId != previousId
            ) {
                // The switched-away episode isn't the loaded item: keep it in the queue.
                queue.keepUnfinished(previousId)
            }
            // Loading is set before the current id so the UI never shows the new episode without
            // its spinner.
            setLoading(episodeId)
            currentId.value = episodeId
            val mediaItem = items.prepare(episodeId) ?: run {
                // No episode to load (it vanished): don't strand a player stuck loading.
                setLoading(null)
                // Restores the previous episode only when switching; replaying the same id keeps
                // it current.
                if (previousId != episodeId) currentId.value = previousId
                return@launch
            }
            val target = controller()
            target.setMediaItem(mediaItem.item, startMs ?: mediaItem.startMs)
            target.setPlaybackSpeed(mediaItem.speed)
            target.prepare()
            target.play()
            currentId.value = episodeId
            queue.remove(episodeId)
            // Persists this episode and its artwork palette so the next cold start can show them
            // before connecting.
            settings.setNowPlaying(episodeId, episodePalettes.peek(mediaItem.source))
            queue.prepareOffline(episodeId, true)
        }
    }

    fun togglePlay() {
        scope.launch {
            val c = controller()
            val id = currentId.value
            // Nothing loaded in the controller but an episode is current: start it.
            if (c.currentMediaItem == null && id != null) play(id)
            else if (c.isPlaying) c.pause() else c.play()
        }
    }

    fun seekTo(ms: Long) {
        withController { c -> move(c, ms.coerceAtLeast(0L), undoable = true) }
    }

    private fun move(c: MediaController, to: Long, undoable: Boolean) {
        val id = currentId.value
        // A real seek only when the controller holds the current episode, or nothing is current.
        if (id == null || c.currentMediaItem?.mediaId == id) {
            if (undoable) noteJump(c.currentPosition, to)
            c.seekTo(to)
        } else {
            // The controller hasn't caught up to a freshly loaded episode: move our own copy only.
            if (undoable) noteJump(_state.value.positionMs, to)
            _state.update { it.copy(positionMs = to) }
            // Stored in whole seconds, e.g. 95_400 ms saves 95.
            scope.launch { podcasts.savePosition(id, (to / 1000L).toInt()) }
        }
    }

    fun pause() = withController { it.pause() }

    private fun noteJump(fromMs: Long, toMs: Long) {
        // Only jumps of 20 s or more are undoable; 60_000 to 75_000 ms is 15 s and is not
        // recorded.
        if (abs(toMs - fromMs) < JUMP_MIN_MS) return
        val id = currentId.value ?: return
        val now = System.currentTimeMillis()
        // Chained jumps share the original origin, so one tap undoes the whole run.
        val origin = _jump.value
            ?.takeIf { it.episodeId == id && now - it.at < JUMP_CHAIN_MS }?.fromMs
            ?: fromMs
        _jump.value = JumpUndo(id, origin, toMs, now)
    }

    fun undoJump(j: JumpUndo) {
        // Cleared only if this jump is still the one shown; a newer jump stays.
        if (_jump.value?.at == j.at) _jump.value = null
        if (currentId.value != j.episodeId) return
        // Lands 3 s before the origin, e.g. 120_000 goes to 117_000 ms, floored at 0; not
        // undoable, so undoing doesn't record a jump.
        withController { move(it, (j.fromMs - JUMP_UNDO_LEAD_MS).coerceAtLeast(0), undoable = false) }
    }

    /** Clears without seeking. */
    fun forgetJump(j: JumpUndo) {
        if (_jump.value?.at == j.at) _jump.value = null
    }

    /** Link to the current moment of the matched YouTube video, starting 3 s early. */
    fun youTubeLink(): String? {
        val id = skips.value.videoId ?: return null
        // Whole seconds, floored at 0, e.g. 95_400 ms gives t=92s.
        val s = ((_state.value.positionMs - 3_000) / 1000).coerceAtLeast(0)
        return "https://www.youtube.com/watch?v=$id&t=${s}s"
    }

    /** Jumps to an absolute position and starts playing. */
    fun playAt(ms: Long) = withController { c ->
        val clamped = ms.coerceAtLeast(0)
        val id = currentId.value
        // Nothing loaded in the controller but an episode is current: start it there.
        if (c.currentMediaItem == null && id != null) return@withController play(id, clamped)
        noteJump(c.currentPosition, clamped)
        c.seekTo(clamped)
        c.play()
    }

    fun skipBack() = withController { it.seekTo((it.currentPosition - _state.value.skipBackSec * 1000L).coerceAtLeast(0L)) }

    fun skipForward() = withController { it.seekTo(it.currentPosition + _state.value.skipForwardSec * 1000L) }

    /**
     * Speeds are clamped to 0.5x–3.0x.
     */
    fun setSpeed(speed: Float) = withController { it.setPlaybackSpeed(speed.coerceIn(0.5f, 3.0f)) }

    /** Steps to the next preset speed above the current one, wrapping to the first. */
    fun cycleSpeed() {
        val steps = listOf(1.0f, 1.2f, 1.5f, 1.7f, 2.0f)
        val cur = _state.value.speed
        // The 0.01 margin keeps a float like 1.2 from matching itself. At 1.5 the next step is
        // 1.7; at 2.0 or above it wraps to 1.0.
        setSpeed(steps.firstOrNull { it > cur + 0.01f } ?: steps.first())
    }

    fun setSkipSilence(on: Boolean) = scope.launch { settings.update { it.copy(skipSilence = on) } }

    /** Boost sets skip-silence along with it and turns voice levelling off. */
    fun setBoost(on: Boolean) = scope.launch {
        settings.update { it.copy(skipSilence = on, voiceBoost = on, levelVoices = false) }
    }

    /**
     * Cycles off → boost → voice levelling → off. Skip-silence is on while either mode is,
     * and the two modes are never on together.
     */
    fun cycleVoice() = scope.launch {
        settings.update {
            when {
                // Levelling turns everything off.
                it.levelVoices -> it.copy(skipSilence = false, voiceBoost = false, levelVoices = false)
                // Boost moves to levelling, keeping skip-silence on.
                it.voiceBoost -> it.copy(skipSilence = true, voiceBoost = false, levelVoices = true)
                else -> it.copy(skipSilence = true, voiceBoost = true, levelVoices = false)
            }
        }
    }

    suspend fun refreshSegments(): Int = skipEngine.refresh()

    fun setSleep(minutes: Int?) {
        // Cancelling the old job runs its finally block, which restores full volume.
        sleepJob?.cancel()
        controller?.volume = 1f
        // Picking a duration replaces end-of-episode mode.
        sleepAtEnd.set(false)
        if (minutes == null || minutes <= 0) {
            _state.update { it.copy(sleepDeadline = null) }
            return
        }

        // Long arithmetic, so large minute counts don't overflow Int.
        val deadline = System.currentTimeMillis() + minutes * 60_000L
        _state.update { it.copy(sleepDeadline = deadline) }
        sleepJob = scope.launch { runSleep() }
    }

    /** Waits for the deadline, fading the volume out over the last 30 s, then pauses. */
    private suspend fun runSleep() {
        try {
            while (true) {
                // The deadline is re-read each pass, so clearing it ends the wait without pausing.
                val deadline = _state.value.sleepDeadline ?: return
                val remaining = deadline - System.currentTimeMillis()
                if (remaining <= SLEEP_FADE_MS) break
                controller?.volume = 1f
                // Sleeps until the 30 s mark, then re-checks in case the deadline moved.
                delay(remaining - SLEEP_FADE_MS)
            }
            while (true) {
                val deadline = _state.value.sleepDeadline ?: return
                val remaining = deadline - System.currentTimeMillis()
                if (remaining <= 0) break
                // Linear fade, e.g. 15 s left gives volume 0.5.
                controller?.volume = (remaining.toFloat() / SLEEP_FADE_MS).coerceIn(0f, 1f)
                delay(250)
            }
            controller?.pause()
            _state.update { it.copy(sleepDeadline = null) }
        } finally {
            // Runs on completion, cancellation or early return, so volume never stays faded.
            controller?.volume = 1f
        }
    }

    /** Arms sleep at the current episode's end. */
    fun setSleepAtEnd() {
        setSleep(null)
        sleepAtEnd.set(true)
    }

    /** Cycles default minutes → 60 → 15 → end of episode → off. */
    fun cycleSleep() {
        scope.launch {
            // distinct drops repeats: a default of 60 gives [60, 15], so the cycle is 60 → 15 →
            // end → off.
            val presets = listOf(settings.current().sleepDefaultMin, 60, 15).distinct()
            // With nothing armed, the next tap starts again at the first preset.
            if (_state.value.sleepDeadline == null && !_state.value.sleepAtEnd) {
                sleepPreset = -1
            }
            sleepPreset++
            when {
                sleepPreset < presets.size -> setSleep(presets[sleepPreset])
                sleepPreset == presets.size -> setSleepAtEnd()
                else -> {
                    setSleep(null)
                    sleepPreset = -1
                }
            }
        }
    }

    fun nextChapter() = withController { c ->
        val posSec = (c.currentPosition / 1000).toInt()
        // The +1 skips a chapter starting within the next second, e.g. at 100 s a chapter at 101 s
        // is passed over.
        val next = _chapters.value.firstOrNull { it.startSec > posSec + 1 } ?: return@withController
        noteJump(c.currentPosition, next.startSec * 1000L)
        c.seekTo(next.startSec * 1000L)
    }

    fun previousChapter() = withController { c ->
        val posSec = (c.currentPosition / 1000).toInt()
        // If we're a few seconds past the current chapter's start, jump back to its start;
        // otherwise hop to the previous chapter.
        val current = _chapters.value.lastOrNull { it.startSec <= posSec } ?: return@withController
        // At 3 s or more into a chapter, go to its start; earlier, go to the previous chapter.
        val target = if (posSec - current.startSec >= 3)
            current
        else
            _chapters.value.lastOrNull { it.startSec < current.startSec } ?: current
        noteJump(c.currentPosition, target.startSec * 1000L)
        c.seekTo(target.startSec * 1000L)
    }

    /** Saves the last 30 s up to the playhead as a clip. */
    fun clipLast30() {
        val id = currentId.value ?: return
        scope.launch {
            val now = (_state.value.positionMs / 1000L).toInt()
            // Near the start the clip is shorter, e.g. at 20 s it spans 0–20 s.
            db.clips().insert(ClipEntity(episodeId = id, startSec = (now - 30).coerceAtLeast(0), endSec = now, text = null))
        }
    }

    /** Puts the skipped content back. */
    fun undoSkip() {
        // Null when there is nothing to undo.
        val restoreTo = skipEngine.undo() ?: return
        withController { it.seekTo(restoreTo.coerceAtLeast(0L)) }
    }

    /** Performs the skip the skip engine offered, if any. */
    fun skipAsked() {
        val resume = skipEngine.skipAsked() ?: return
        withController { it.seekTo(resume.coerceAtLeast(0L)) }
    }

    /**
     * Looks up the current episode on YouTube. When the show prefers YouTube, or the user
     * hasn't chosen its source, playback restarts from the same position. Returns whether
     * a match was found.
     */
    suspend fun findOnYouTube(): Boolean {
        val id = currentId.value ?: return false
        // No YouTube match returns false without touching playback.
        youtube.findEpisode(id) ?: return false
        val show = nowPlaying.value?.show
        if (show != null && (show.sourcePref == "YOUTUBE" || !show.sourcePrefUserSet)) {
            // Restarting reloads the episode from its new source at the same position.
            play(id, startMs = controller().currentPosition)
        }
        return true
    }

    /** Runs [block] once the controller has connected. */
    private fun withController(block: (MediaController) -> Unit) {
        // Calls made before connecting are queued until the controller is up.
        scope.launch { block(controller()) }
    }
}
