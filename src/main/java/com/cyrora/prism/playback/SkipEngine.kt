package com.cyrora.prism.playback

import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.SegmentEntity
import com.cyrora.prism.data.repo.SegmentRepository
import com.cyrora.prism.data.settings.SegmentAction
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.data.settings.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/** Category key for ad segments. */
const val AI_AD = "ai_ad"

/** Human-readable label for a segment category. */
fun segmentLabel(category: String): String = when (category) {
    "sponsor" -> "Sponsor"
    "selfpromo" -> "Self-promo"
    "interaction" -> "Subscribe reminder"
    "intro" -> "Intro"
    "outro" -> "Outro"
    "music_offtopic" -> "Off-topic music"
    "filler" -> "Filler"
    "preview" -> "Preview"
    // Any category not matched here falls through to the generic Segment label.
    AI_AD -> "Ad"
    else -> "Segment"
}

/**
 * Per-episode skip logic. Combines the cached segments of the episode's
 * video with AI-found ads and publishes them, together with the skip, ask
 * and working state, as [state]. Skipped segments and segments the user
 * seeked into are ignored until the next [load] or [clear].
 */
@Singleton
class SkipEngine @Inject constructor(
    private val db: PrismDatabase,
    private val segments: SegmentRepository,
    private val settingsRepo: SettingsRepository,
    private val finder: com.cyrora.prism.data.ai.AdFinder,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val _state = MutableStateFlow(SkipState())
    val state: StateFlow<SkipState> = _state.asStateFlow()

    private var raw: List<SegmentEntity> = emptyList()
    private var found: List<com.cyrora.prism.data.ai.AdFinder.Ad> = emptyList()
    private var settings: Settings = Settings()
    private var loadJob: Job? = null
    private val ignored = HashSet<Long>()
    private var ownSeekTarget: Long? = null

    init {
        // Settings changes (e.g. enabling the AI skip) re-map immediately
        scope.launch {
            settingsRepo.settings.collect { settings = it; _state.update { s -> s.copy(segments = map()) } }
        }
    }

    fun load(episodeId: String, videoId: String?) {
        // Calling again with the same episode and video keeps the ignored set and the running
        // collectors, so repeated calls from the player do not bring skipped segments back.
        if (_state.value.episodeId == episodeId && _state.value.videoId == videoId) return
        loadJob?.cancel()
        raw = emptyList()
        found = emptyList()
        ignored.clear()
        // The state takes the new episode id before any collector starts, so the episode-id check
        // in publish and in the other updates drops late emissions from the previous load.
        _state.value = SkipState(episodeId = episodeId, videoId = videoId)
        val timeline =
            if (videoId != null) "YOUTUBE"
            else "RSS"
        loadJob = scope.launch {
            val episode = db.episodes().getWithShow(episodeId)
            // A missing episode or show counts as enabled.
            _state.update { it.copy(enabled = episode?.show?.sponsorBlockEnabled ?: true) }
            launch {
                finder.observe(episodeId).collect { a ->
                    found = if (a?.timeline == timeline) a.ads else emptyList()
                    publish(episodeId)
                }
            }
            launch {
                finder.working.collect { w ->
                    _state.update { if (it.episodeId == episodeId) it.copy(working = w == episodeId) else it }
                }
            }
            // Without a video id there are no cached segments, so only AI ads can apply.
            if (videoId == null) return@launch
            segments.segments(videoId)
            segments.observe(videoId).combine(segments.observeCheckedAt(videoId)) { s, at -> s to at }
                .collect { (s, at) ->
                    raw = s
                    _state.update { if (it.episodeId == episodeId) it.copy(checkedAt = at) else it }
                    publish(episodeId)
                }
        }
    }

    private fun publish(episodeId: String) {
        _state.update { if (it.episodeId == episodeId) it.copy(segments = map()) else it }
    }

    suspend fun refresh(): Int =
        _state.value.videoId?.let { segments.segments(it, true).size } ?: 0

    /** Cancels loading and resets to an empty state. */
    fun clear() {
        loadJob?.cancel()
        raw = emptyList()
        found = emptyList()
        ignored.clear()
        _state.value = SkipState()
    }

    /**
     * Apply segment actions at [positionMs]. SKIP segments return the seek
     * target; ASK segments are published as the ask card.
     */
    fun onPosition(positionMs: Long): Long? {
        val s = _state.value
        // Segments are ignored by start time, so two segments that share a start are ignored
        // together.
        val seg = s.segments.firstOrNull { it.contains(positionMs) && it.startMs !in ignored }
        val ask = seg?.takeIf { it.action == SegmentAction.ASK }
        if (s.ask != ask) _state.update { it.copy(ask = ask) }
        // The ask card is published even when skipping is disabled; only SKIP checks enabled.
        if (seg != null && s.enabled && seg.action == SegmentAction.SKIP) {
            markSkipped(seg)
            // Stored so that onSeek treats the seek this return causes as our own and not as a
            // user scrub.
            ownSeekTarget = seg.endMs
            return seg.endMs
        }
        return null
    }

    /**
     * Nearest point where an ASK segment or an enabled SKIP segment needs
     * attention: the start of an upcoming segment, or shortly before the
     * end of the segment currently playing. A small slack is added to the
     * result; null when there is none.
     */
    fun nextBoundary(positionMs: Long): Long? {
        val s = _state.value
        return s.segments
            .filter { it.startMs !in ignored &&
                (it.action == SegmentAction.ASK ||
                    (it.action == SegmentAction.SKIP && s.enabled)) }
            .mapNotNull { seg ->
                when {
                    seg.startMs > positionMs -> seg.startMs
                    // Wakes 400 ms before the end of the segment under the playhead. For a segment
                    // from 10000 to 40000 at 20000, the result is 39600 + 15 = 39615.
                    seg.startMs <= positionMs && seg.contains(positionMs) -> seg.endMs - 400
                    else -> null
                }
            }
            .minOrNull()
            ?.let { it + 15 }
    }

    /**
     * Treat a seek that didn't land where we asked it to as the user
     * scrubbing — the segment at the new position is ignored so it isn't
     * skipped. Seeks reported for our own skip target are filtered out.
     */
    fun onSeek(positionMs: Long) {
        // The target is cleared by the first seek report, whether or not it matches.
        val target = ownSeekTarget.also { ownSeekTarget = null }
        // A landing within 1000 ms of our own target counts as our seek.
        if (target != null && abs(target - positionMs) < 1000) return
        _state.value.segments.firstOrNull { it.contains(positionMs) }?.let { ignored.add(it.startMs) }
    }

    /**
     * Undo the most recent skip. Returns the position to seek back to
     * (start of the skipped segment); the [ignored] entry set when it was
     * skipped prevents the seek-back from immediately re-triggering the segment.
     */
    fun undo(): Long? {
        val seg = _state.value.lastSkip ?: return null
        // ignored already blocks re-entry.
        _state.update { it.copy(skipped = it.skipped - seg, lastSkip = null) }
        return seg.startMs
    }

    /** User tapped Skip on the ask card. */
    fun skipAsked(): Long? =
        _state.value.ask?.let {
            markSkipped(it)
            _state.update { s -> s.copy(ask = null) }
            ownSeekTarget = it.endMs
            it.endMs
        }

    private fun markSkipped(seg: SkipSegment) {
        ignored.add(seg.startMs)
        _state.update { it.copy(skipped = it.skipped + seg, lastSkip = seg) }
    }

    private fun map(): List<SkipSegment> {
        // Zero-length and reversed segments are dropped. Seconds become milliseconds, so 12.5
        // becomes 12500.
        val fromCache = raw.filter { it.endSec > it.startSec }.map { r ->
            SkipSegment(
                startMs = (r.startSec * 1000).toLong(),
                endMs = (r.endSec * 1000).toLong(),
                category = r.category,
                action = if (r.action == "skip") settings.actionFor(r.category)
                    else SegmentAction.SHOW,
            )
        }
        // AI ads are used only when the cache yields no usable segment and AI skip is on.
        if (fromCache.isNotEmpty() || !settings.aiAdSkip) return fromCache.sortedBy { it.startMs }
        val action = if (settings.aiAdAsk) SegmentAction.ASK else SegmentAction.SKIP
        return found.map {
            SkipSegment(it.startMs, it.endMs, "ai_ad", action, true)
        }.sortedBy { it.startMs }
    }
}
