package com.cyrora.prism.playback

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.audiofx.LoudnessEnhancer
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.CommandButton
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.cyrora.prism.data.ai.AdWatch
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.repo.DownloadRepository
import com.cyrora.prism.data.repo.EpisodePalettes
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.repo.QueueRepository
import com.cyrora.prism.data.repo.StatsRepository
import com.cyrora.prism.data.repo.WaveformRepository
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.source.AudioSource
import com.cyrora.prism.data.source.youtube.YouTubeClient
import com.cyrora.prism.data.sync.SyncEngine
import com.cyrora.prism.playback.audio.LevelingAudioProcessor
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.guava.future
import okhttp3.OkHttpClient
import javax.inject.Inject

/**
 * Hosts the ExoPlayer in a media session + foreground service.
 * Podcast buffer tuned for quick start / generous forward buffer / low memory.
 */
@AndroidEntryPoint
class PrismPlaybackService : Hilt_PrismPlaybackService() {

    @Inject lateinit var db: PrismDatabase
    @Inject lateinit var http: okhttp3.OkHttpClient
    @Inject lateinit var queue: QueueRepository
    @Inject lateinit var podcasts: PodcastRepository
    @Inject lateinit var skips: SkipEngine
    @Inject lateinit var settings: SettingsRepository
    @Inject lateinit var downloads: DownloadRepository
    @Inject lateinit var waveforms: WaveformRepository
    @Inject lateinit var episodePalettes: EpisodePalettes
    @Inject lateinit var adWatch: AdWatch
    @Inject lateinit var statsRepo: StatsRepository
    @Inject lateinit var sleepAtEnd: SleepAtEnd
    @Inject lateinit var sync: SyncEngine
    @Inject lateinit var items: MediaItemFactory
    @Inject lateinit var youtube: com.cyrora.prism.data.source.youtube.YouTubeClient

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var session: MediaLibrarySession? = null
    internal lateinit var player: ExoPlayer
    private var lastItemId: String? = null

    private val markedPlayed = HashSet<String>()
    private val finished = HashSet<String>()
    private var pausedAt = 0L
    private var pausedItem: String? = null
    private var enhancer: LoudnessEnhancer? = null
    internal var boostEnabled = true
    internal val leveling = LevelingAudioProcessor()
    private val currentMedia = MutableStateFlow<String?>(null)
    internal val nudge = Channel<Unit>(Channel.CONFLATED)
    private val playing = MutableStateFlow(false)
    private val stats = PendingStats()
    internal val refreshed = HashSet<String>()
    private var adJob: Job? = null
    private var runItem: String? = null
    private var runWall = 0L
    private var runPos = 0L
    internal var pendingLocal: MediaItem? = null
    private var bufferWatch: Job? = null
    internal var rewindOnResume = true
    internal lateinit var remote: SkipButtonsPlayer

    override fun onCreate() {
        super.onCreate()

        val upstream = OkHttpDataSource.Factory(http)
            .setUserAgent("Prism/1.0 (Android podcast app)")
        val dataSourceFactory = DefaultDataSource.Factory(
            this,
            RoutingHttpDataSource.Factory(upstream, http),
        )

        // Audio goes through the leveling processor before it reaches the sink.
        val renderers = LevelingRenderersFactory(this)

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .build()

        player = ExoPlayer.Builder(this, renderers)
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            // Streaming needs the network wake mode (CPU + WiFi lock).
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .setLoadControl(podcastLoadControl())
            .setSeekBackIncrementMs(10_000)
            .setSeekForwardIncrementMs(30_000)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .build()
        player.addListener(listener)

        val openApp = packageManager.getLaunchIntentForPackage(packageName)
            ?.apply { flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP }

        remote = SkipButtonsPlayer(player)
        val builder = MediaLibrarySession.Builder(this, remote, LibraryCallback())
            .setMediaButtonPreferences(listOf(
                CommandButton.Builder(CommandButton.ICON_SKIP_BACK)
                    .setPlayerCommand(Player.COMMAND_SEEK_BACK)
                    .setDisplayName("Back").setSlots(CommandButton.SLOT_BACK).build(),
                CommandButton.Builder(CommandButton.ICON_SKIP_FORWARD)
                    .setPlayerCommand(Player.COMMAND_SEEK_FORWARD)
                    .setDisplayName("Forward").setSlots(CommandButton.SLOT_FORWARD).build(),
            ))
        if (openApp != null) {
            builder.setSessionActivity(
                PendingIntent.getActivity(
                    this, 0, openApp, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
        }
        session = builder.build()

        watchForDownload()

        // Apply playback settings the moment they are saved.
        scope.launch {
            settings.settings.collectLatest { s -> SettingsApplier(this@PrismPlaybackService).apply(s) }
        }
        // Save the resume position while a title plays so a crash/kill can't lose it.
        scope.launch {
            playing.collectLatest { isPlaying -> ListeningLoop(this, this@PrismPlaybackService).run(isPlaying) }
        }
        // Record the live loudness into the waveform while a title plays.
        scope.launch {
            playing.collectLatest { isPlaying -> LevelingLoop(this@PrismPlaybackService, this).run(isPlaying) }
        }
        // Learn each episode's length while it plays.
        scope.launch {
            playing.collectLatest { isPlaying ->
                while (isActive && isPlaying) {
                    saveDuration()
                    delay(CHECKPOINT_MS)
                }
            }
        }

        // Wake the skip loop when the loaded segments change.
        scope.launch { SkipStateFlow(skips.state).distinctUntilChanged().collect(SkipSegmentsNudger(this@PrismPlaybackService)) }

        // The skip loop. It sleeps while paused and, while playing, until the next
        // skip boundary or a nudge (play/pause, seek, new item, speed change).
        scope.launch {
            while (isActive) {
                if (!player.isPlaying) { awaitNudge(); continue }
                val pos = player.currentPosition
                val to = skips.onPosition(pos)
                if (to != null) {
                    stats.sponsor += (to - pos).coerceAtLeast(0)
                    player.seekTo(to)
                    continue
                }
                val nextAt = skips.nextBoundary(pos)
                if (nextAt == null) { awaitNudge(); continue }   // no skips ahead — wait
                val speed = player.playbackParameters.speed.coerceAtLeast(0.1f)
                val wait = ((nextAt - pos) / speed).toLong().coerceIn(20L, 60_000L)
                withTimeoutOrNull(wait) { nudge.receive() }
            }
        }
    }

    private fun isLocal(item: MediaItem) =
        item.localConfiguration?.uri?.scheme.let { it == "file" || it == "content" }

    /** While an episode streams, watch for a local copy to become available. */
    private fun watchForDownload() {
        scope.launch { currentMedia.collectLatest { id -> observeDownloadState(id) } }
    }

    /** Hand playback over to a finished local download of the current item: at once
     * when paused, otherwise once the stream's buffer runs low. */
    internal suspend fun offerLocal(id: String) {
        val current = player.currentMediaItem ?: return
        if (current.mediaId != id || isLocal(current)) return
        val fresh = items.prepare(id)?.item ?: return
        if (!isLocal(fresh)) return
        if (player.currentMediaItem?.mediaId != id) return
        if (fresh.audioSource != current.audioSource) return
        if (fresh.youtubeVideoId != current.youtubeVideoId) return
        pendingLocal = fresh
        if (!player.isPlaying) swapToLocal() else watchBuffer()
    }

    /** Swap to the local file once less than SWAP_BUFFER_MS of stream remains buffered. */
    private fun watchBuffer() {
        bufferWatch?.cancel()
        bufferWatch = scope.launch {
            while (isActive && pendingLocal != null) {
                val buffered = player.bufferedPosition
                val position = player.currentPosition
                if (buffered - position < SWAP_BUFFER_MS) { swapToLocal(); return@launch }
                delay(20_000)
            }
        }
    }

    /** Slip the local file in under the current position. */
    internal fun swapToLocal() {
        val local = pendingLocal ?: return
        pendingLocal = null
        bufferWatch?.cancel()
        val current = player.currentMediaItem ?: return
        if (current.mediaId != local.mediaId || isLocal(current)) return
        // Replacing the item fires the pause bookkeeping; keep the rewind-on-resume state.
        val pausedAt = this.pausedAt
        val pausedItem = this.pausedItem
        player.setMediaItem(local, /* startPositionMs = */ player.currentPosition)
        player.prepare()
        this.pausedAt = pausedAt
        this.pausedItem = pausedItem
    }

    /** Starts measuring a listening run from the current position, if playing. */
    internal fun openListening() {
        if (!player.isPlaying) { runItem = null; return }
        runWall = SystemClock.elapsedRealtime(); runPos = player.currentPosition
        runItem = player.currentMediaItem?.mediaId
    }

    /** Ends the current listening run and adds its listened, speed-saved and
     * silence-saved time to the pending stats. */
    internal fun closeListening(position: Long = player.currentPosition) {
        val item = runItem ?: return
        runItem = null
        val wall = SystemClock.elapsedRealtime() - runWall
        val progress = position - runPos
        val speed = player.playbackParameters.speed
        if (wall <= 0 || progress < 0) return
        if (stats.item != item) flushStats()
        stats.item = item
        stats.listened += wall
        if (speed > 1f) stats.speed += (wall * (speed - 1f)).toLong()
        stats.silence += ((progress - wall * speed).toLong()).coerceAtLeast(0)
    }

    private val listener = object : Player.Listener {
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            val item = player.currentMediaItem?.mediaId
            if (!playWhenReady) {
                pausedAt = System.currentTimeMillis(); pausedItem = item
                return
            }
            if (rewindOnResume && item != null && item == pausedItem && pausedAt > 0) {
                val rewind = rewindFor(System.currentTimeMillis() - pausedAt)
                if (rewind > 0) player.seekTo((player.currentPosition - rewind).coerceAtLeast(0))
            }
            pausedAt = 0L; pausedItem = null
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            val previous = lastItemId
            lastItemId = mediaItem?.mediaId
            if (mediaItem != null && previous != null && mediaItem.mediaId != previous && previous !in finished) {
                scope.launch { KeepUnfinishedHandler(this@PrismPlaybackService, previous)(this) }
            }
            updateWidget(player.isPlaying)
            currentMedia.value = mediaItem?.mediaId
            // Local files only need the CPU awake; streams also need the WiFi lock.
            val local = mediaItem?.localConfiguration?.uri?.scheme.let { it == "file" || it == "content" }
            player.setWakeMode(
                if (local) C.WAKE_MODE_LOCAL else C.WAKE_MODE_NETWORK
            )
            nudge.trySend(Unit)
            pausedAt = 0L; pausedItem = null
            if (mediaItem == null) skips.clear()
            else skips.load(mediaItem.mediaId, mediaItem.youtubeVideoId)
            adJob?.cancel()
            adJob = mediaItem?.let { item ->
                val source = if (item.youtubeVideoId != null) "YOUTUBE" else "RSS"
                scope.launch { AdWatchHandler(this@PrismPlaybackService, item, source)(this) }
            }
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int,
        ) {
            if (reason == Player.DISCONTINUITY_REASON_SEEK) skips.onSeek(newPosition.positionMs)
            if (reason == Player.DISCONTINUITY_REASON_SILENCE_SKIP) return

            // A seek is a clean moment to swap in a finished download.
            if (reason == Player.DISCONTINUITY_REASON_SEEK && pendingLocal != null) {
                scope.launch { PositionDiscontinuitySwap(this@PrismPlaybackService).run() }
            }
            closeListening(oldPosition.positionMs)
            openListening()
            nudge.trySend(Unit)
            oldPosition.mediaItem?.mediaId?.let {
                scope.launch { PositionDiscontinuitySave(this@PrismPlaybackService, it, oldPosition).run() }
            }
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            closeListening()
            openListening()
            nudge.trySend(Unit)
        }

        override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
            // YouTube streams can fail on an expired URL; prepare the item again and resume.
            val current = player.currentMediaItem ?: return
            if (current.audioSource != AudioSource.YOUTUBE) return
            val at = player.currentPosition
            scope.launch { PlayerErrorRecovery(current, this@PrismPlaybackService, current.mediaId, at)(this) }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            updateWidget(isPlaying)
            if (isPlaying) openListening() else closeListening()
            playing.value = isPlaying
            sync.onPlayback(player.currentMediaItem?.mediaId, player.currentPosition, isPlaying)
            nudge.trySend(Unit) // wake the skip loop
            if (!isPlaying) flushStats()
            // Going silent is the one moment the swap doesn't interrupt.
            if (!isPlaying && pendingLocal != null) scope.launch { SwapToLocalHandler(this@PrismPlaybackService)(this) }
            if (!isPlaying) scope.launch { SavePositionHandler(this@PrismPlaybackService)(this) }
        }

        override fun onPlaybackStateChanged(state: Int) {
            if (state == Player.STATE_ENDED) scope.launch { EpisodeEndedHandler(this@PrismPlaybackService)(this) }
            if (state == Player.STATE_READY) scope.launch { SaveDurationHandler(this@PrismPlaybackService)(this) }
        }

        override fun onAudioSessionIdChanged(audioSessionId: Int) {
            enhancer?.release()
            enhancer = runCatching { LoudnessEnhancer(audioSessionId) }.getOrNull()
            applyBoost()
        }
    }

    private class PendingStats { var item: String? = null; var listened = 0L; var speed = 0L; var silence = 0L; var sponsor = 0L }

    private fun updateWidget(playing: Boolean) {
        getSharedPreferences("widget", Context.MODE_PRIVATE).edit().putBoolean("playing", playing).apply()
        val name = ComponentName(packageName, "com.cyrora.prism.widget.PrismWidgetReceiver")
        val ids = runCatching { AppWidgetManager.getInstance(this).getAppWidgetIds(name) }.getOrNull()
        if (ids != null && ids.isNotEmpty()) {
            sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(name)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            )
        }
    }

    internal fun flushStats() {
        val item = stats.item ?: player.currentMediaItem?.mediaId ?: return
        val listened = stats.listened; val speed = stats.speed; val silence = stats.silence; val sponsor = stats.sponsor
        stats.listened = 0; stats.speed = 0; stats.silence = 0; stats.sponsor = 0
        if (listened == 0L && sponsor == 0L) return
        scope.launch {
            val ep = db.episodes().get(item) ?: return@launch
            val showId = ep.showId ?: return@launch
            runCatching { statsRepo.record(showId, listened, speed, silence, sponsor) }
        }
    }

    internal fun applyBoost() {
        enhancer?.runCatching {
            setTargetGain(if (boostEnabled) 600 else 0)   // +6 dB
            setEnabled(boostEnabled)
        }
    }

    internal suspend fun savePosition() {
        val id = player.currentMediaItem?.mediaId ?: return
        val position = player.currentPosition
        podcasts.savePosition(id, (position / 1000).toInt())
        val duration = player.duration
        if (!markedPlayed.contains(id) && duration != C.TIME_UNSET && duration > 0) {
            val atEnd = duration - position <= NEAR_END_MS
            val outroSkip = skips.state.value.let { s ->
                s.episodeId == id && s.segments.any { it.category == "outro" && position >= it.startMs && it.endMs >= duration - 5_000 }
            }
            if (atEnd || outroSkip) { markedPlayed.add(id); podcasts.setPlayed(id, true) }
        }
    }

    /** Fill in the length the catalog missed, while the player knows it. */
    internal suspend fun saveDuration() {
        val id = player.currentMediaItem?.mediaId ?: return
        val duration = player.duration
        if (duration != C.TIME_UNSET && duration > 0) podcasts.updateDuration(id, (duration / 1000).toInt())
    }

    internal suspend fun onEpisodeEnded() {
        val id = player.currentMediaItem?.mediaId ?: return
        finished.add(id)
        podcasts.setPlayed(id, true)
        queue.remove(id)
        val nextId = queue.popNext(id)
        val next = nextId?.let { items.prepare(it) }
        if (next != null) {
            player.setMediaItem(next.item, next.startMs); player.setPlaybackSpeed(next.speed)
            player.prepare()
            // A sleep-at-end timer stops playback once the next title is loaded.
            if (sleepAtEnd.consume()) player.pause() else player.play()
            settings.setNowPlaying(next.source.episode.id, episodePalettes.peek(next.source))
            queue.prepareOffline(next.source.episode.id, true)
        } else {
            sleepAtEnd.consume()
            settings.setNowPlaying(null, null)
            player.clearMediaItems()
        }
        downloads.onPlayed(id)
    }

    private fun podcastLoadControl(): DefaultLoadControl =
        DefaultLoadControl.Builder()
            .setBufferDurationsMs(180_000, 600_000, 2_500, 5_000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? = session

    internal fun folder(id: String, title: String): MediaItem =
        MediaItem.Builder().setMediaId(id)
            .setMediaMetadata(
                MediaMetadata.Builder().setTitle(title).setIsBrowsable(true).setIsPlayable(false)
                    .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_PODCASTS).build()
            )
            .build()

    internal fun browsable(e: EpisodeWithShow): MediaItem {
        val metadata = MediaMetadata.Builder().setTitle(e.episode.title).setArtist(e.show.title)
            .setIsBrowsable(false).setIsPlayable(true)
            .setMediaType(MediaMetadata.MEDIA_TYPE_PODCAST_EPISODE)
        (e.episode.artUrl ?: e.show.artUrl)?.let { metadata.setArtworkUri(Uri.parse(it)) }
        return MediaItem.Builder().setMediaId(e.episode.id).setMediaMetadata(metadata.build()).build()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = session?.player
        if (player != null && player.playWhenReady && player.mediaItemCount != 0) return
        stopSelf()
    }

    override fun onDestroy() {
        session?.run {
            player.release()
            release()
        }
        session = null
        enhancer?.release()
        scope.cancel()
        super.onDestroy()
    }

    /** How far to rewind on resume, by how long playback was paused. */
    private fun rewindFor(gapMs: Long): Long = when {
        gapMs < 60_000 -> 0L
        gapMs < 600_000 -> 5_000L
        gapMs < 3_600_000 -> 10_000L
        else -> 20_000L
    }

    inner class LibraryCallback : MediaLibrarySession.Callback {
        override fun onMediaButtonEvent(
            session: MediaSession, controllerInfo: MediaSession.ControllerInfo, intent: Intent,
        ): Boolean {
            val event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java) ?: return false
            // Next/previous style keys skip within the episode instead of changing it.
            val forward = when (event.keyCode) {
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
                KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD, KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> true
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_REWIND,
                KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD, KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD -> false
                else -> return false
            }
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                if (forward) remote.seekToNext() else remote.seekToPrevious()
            }
            return true
        }

        override fun onGetLibraryRoot(
            session: MediaLibrarySession, browser: MediaSession.ControllerInfo, params: LibraryParams?,
        ): ListenableFuture<LibraryResult<MediaItem>> =
            Futures.immediateFuture(LibraryResult.ofItem(folder(ROOT, "Prism"), params))

        override fun onGetItem(
            session: MediaLibrarySession, browser: MediaSession.ControllerInfo, mediaId: String,
        ): ListenableFuture<LibraryResult<MediaItem>> = scope.future { getItem(mediaId) }

        override fun onGetChildren(
            session: MediaLibrarySession, browser: MediaSession.ControllerInfo, parentId: String,
            page: Int, pageSize: Int, params: LibraryParams?,
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> =
            scope.future { getChildren(parentId, page, pageSize, params) }

        override fun onPlaybackResumption(
            mediaSession: MediaSession, controller: MediaSession.ControllerInfo,
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> = scope.future { playbackResumption() }

        override fun onAddMediaItems(
            mediaSession: MediaSession, controller: MediaSession.ControllerInfo, mediaItems: MutableList<MediaItem>,
        ): ListenableFuture<MutableList<MediaItem>> = scope.future { addMediaItems(mediaItems) }

        override fun onSetMediaItems(
            mediaSession: MediaSession, controller: MediaSession.ControllerInfo, mediaItems: MutableList<MediaItem>,
            startIndex: Int, startPositionMs: Long,
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
            // A bare id from a controller is resolved to a playable item with its resume point.
            val item = mediaItems.singleOrNull()
            if (item != null && item.localConfiguration == null) {
                return scope.future { MediaItemsResolver(this@PrismPlaybackService, item)(this) }
            }
            return super.onSetMediaItems(mediaSession, controller, mediaItems, startIndex, startPositionMs)
        }
    }

    private companion object {
        const val CHECKPOINT_MS = 30_000L
        const val NEAR_END_MS = 60_000L
        const val NEW = "new"
        const val ROOT = "root"
        const val SWAP_BUFFER_MS = 210_000L
        const val UP_NEXT = "upnext"
    }
}
