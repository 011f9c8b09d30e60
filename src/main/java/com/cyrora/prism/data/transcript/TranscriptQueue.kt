package com.cyrora.prism.data.transcript

import android.content.Context
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.transcript.engine.SpeechEngine
import com.cyrora.prism.data.transcript.engine.TranscriptEngineWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/** Episodes still owed an on-device transcript, surfaced so the UI can say *what* is queued. */
@Singleton
class TranscriptQueue @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    private val transcripts: TranscriptRepository,
    private val generator: TranscriptGenerator,
    private val settings: SettingsRepository,
    private val engine: SpeechEngine,
) {
    private val _waiting = MutableStateFlow<List<String>>(emptyList())
    /** Foreground on-device-generate queue (the Settings "Waiting" screen). */
    val waiting: StateFlow<List<String>> = _waiting.asStateFlow()

    private val _engineWaiting = MutableStateFlow<List<String>>(emptyList())
    /** Downloaded-untranscribed episodes queued for the background engine worker. */
    val engineWaiting: StateFlow<List<String>> = _engineWaiting.asStateFlow()

    /** True only when an automatic pass could actually make transcripts: the toggle is on AND there
     *  is a source for them (an installed speech engine, or the on-device AI generator with its mic
     *  permission). */
    suspend fun canMake(): Boolean {
        val s = settings.settings.first()
        if (!s.autoTranscripts) return false
        return engine.installed != null || (generator.supported && generator.hasMicPermission())
    }

    /** Recompute the queue and **route** it: with an engine installed the backlog goes to the
     *  background engine worker and the *foreground* "Waiting" screen stays empty; otherwise
     *  (no engine) the foreground queue holds it. Capped at [MAX_FAILURES] per episode. When
     *  [stopped] returns true the walk ends and the current foreground queue is returned unchanged.
     *  Returns the foreground queue.
     */
    suspend fun refresh(stopped: () -> Boolean = { false }): List<String> {
        val s = settings.settings.first()
        // When not allowed, nothing is collected, so the assignments below empty whichever queue
        // is active.
        val allowed = canMake()
        val notYetFailedOut = mutableListOf<String>()
        for (id in db.episodes().downloadedIds()) {
            // An early stop leaves both flows as they were and returns the last foreground queue.
            if (stopped()) return _waiting.value
            // A lookup that throws counts as no transcript, so the episode is still queued and one
            // bad row cannot abort the whole refresh.
            val hasTranscript = runCatching { transcripts.transcript(id) }.getOrNull() != null
            // With MAX_FAILURES = 2, an episode with 0 or 1 automatic failures is queued; at 2 it
            // is dropped from both queues.
            if (!hasTranscript && allowed && transcripts.autoFailures(id) < MAX_FAILURES) notYetFailedOut += id
        }

        return if (engine.installed != null) {
            _engineWaiting.value = notYetFailedOut
            _waiting.value = emptyList()               // the engine path owns these; don't double-queue
            // The worker is only enqueued when there is a backlog. An empty backlog still clears
            // engineWaiting above.
            if (notYetFailedOut.isNotEmpty()) TranscriptEngineWorker.enqueue(
                context, s.engineChargingOnly, s.engineWifiOnly,
            )
            // This is always empty on the engine path.
            _waiting.value
        } else {
            _engineWaiting.value = emptyList()
            _waiting.value = notYetFailedOut
            notYetFailedOut
        }
    }

    /** Empties the foreground queue. */
    fun clear() { _waiting.value = emptyList() }

    companion object {
        /** Stop re-queueing an episode automatically after this many failures. */
        const val MAX_FAILURES = 2
    }
}
