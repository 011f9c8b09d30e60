package com.cyrora.prism.ui.settings

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.ai.OnDeviceAi
import com.cyrora.prism.data.importexport.BackupRepository
import com.cyrora.prism.data.importexport.ImportRepository
import com.cyrora.prism.data.importexport.ImportState
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.data.sync.SyncEngine
import com.cyrora.prism.data.sync.SyncStatus
import com.cyrora.prism.data.transcript.TranscriptQueue
import com.cyrora.prism.data.transcript.engine.EngineDownloadWorker
import com.cyrora.prism.data.transcript.engine.SpeechEngine
import com.cyrora.prism.data.transcript.engine.TranscriptEngineWorker
import com.cyrora.prism.data.update.AppUpdater
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val repo: SettingsRepository,
    private val importer: ImportRepository,
    private val backup: BackupRepository,
    private val sync: SyncEngine,
    private val ai: OnDeviceAi,
    private val engine: SpeechEngine,
    private val transcriptQueue: TranscriptQueue,
    @ApplicationContext private val app: Context,
    private val updater: AppUpdater,
) : ViewModel() {

    /**
     * Keeps the repository flow collected for 5 s after the last subscriber leaves, so a brief gap
     * such as a configuration change does not restart it. Until the first value arrives, readers
     * see the defaults of Settings().
     */
    val settings: StateFlow<Settings> =
        repo.settings.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Settings())

    val importState: StateFlow<ImportState> = importer.state

    /** Sign-in and sync state. */
    val syncStatus: StateFlow<SyncStatus> = sync.status

    val aiStatus = ai.status

    /** On-device speech engine state. */
    val engineState = engine.state

    /** Episodes parked waiting for the speech engine (network or charging rule). */
    val engineWaiting: StateFlow<List<String>> = transcriptQueue.engineWaiting

    /** The version installed on the device. */
    val installedVersion: String get() = updater.installedVersion

    /** App update state. */
    val updateState: StateFlow<AppUpdater.State> = updater.state

    /**
     * Check for an update on demand. If one is already available, just show the prompt
     * again instead of re-fetching.
     */
    fun checkForUpdates() = viewModelScope.launch {
        val state = updater.state.value
        // An update already found is prompted again without calling check(). Otherwise the prompt
        // appears only when check() returns non-null, and a null result shows nothing.
        if (state.available != null) {
            updater.showPrompt()
        } else if (updater.check() != null) {
            updater.showPrompt()
        }
    }

    init {
        // Refresh the on-device AI availability, unless it is already Ready.
        viewModelScope.launch { if (ai.status.value !is OnDeviceAi.Status.Ready) ai.check() }
    }
    fun checkAi() = viewModelScope.launch { ai.check() }
    fun downloadAi() = ai.download()

    // Speech engine actions. The download itself runs in EngineDownloadWorker;
    // cancelling stops that worker and marks the download as failed.
    fun downloadEngine(model: SpeechEngine.Model) { engine.onDownloadQueued(model); EngineDownloadWorker.enqueue(app, model) }
    fun cancelEngineDownload() {
        // Returns early when no download is in progress, leaving the worker and the engine state
        // untouched.
        val model = engine.state.value.downloading ?: return
        EngineDownloadWorker.cancel(app)
        // Uses the model read before the worker was cancelled, so the failure is recorded against
        // the download that was running.
        engine.onDownloadFailed(model, "Cancelled")
    }
    fun deleteEngine() = viewModelScope.launch { engine.delete(); transcriptQueue.refresh() }

    /**
     * Apply a network/charging-rule edit, then, if any episodes are waiting on the engine,
     * reschedule [TranscriptEngineWorker] with the values read back from the saved settings.
     */
    fun updateEngineRules(transform: (Settings) -> Settings) = viewModelScope.launch {
        repo.update(transform)
        // Reads the settings back only after update has finished, so the worker gets the stored
        // rule values.
        val fresh = repo.settings.first()
        // With no episodes waiting, the worker is not rescheduled at all.
        if (transcriptQueue.engineWaiting.value.isNotEmpty()) {
            TranscriptEngineWorker.reschedule(app, fresh.engineChargingOnly, fresh.engineWifiOnly)
        }
    }

    /** Apply a [Settings] edit through [SettingsRepository.update]. */
    fun update(transform: (Settings) -> Settings) = viewModelScope.launch { repo.update(transform) }

    /** Sign in, or create an account when [create] is set. */
    suspend fun signIn(email: String, password: String, create: Boolean): Result<Unit> = sync.signIn(email, password, create)
    fun signOut() = viewModelScope.launch { sync.signOut() }
    fun syncNow() = viewModelScope.launch { sync.syncNow() }

    /** Import user-picked feed files. */
    fun import(uris: List<Uri>) = importer.import(uris)
    fun dismissImport() = importer.dismiss()

    /** Export subscriptions as OPML to [uri]. */
    suspend fun export(uri: Uri): Result<Int> = runCatching { importer.exportOpml(uri) }

    /** Export a full Prism backup to [uri]. */
    suspend fun backup(uri: Uri): Result<Unit> = runCatching { backup.export(uri) }
    /** Restore a Prism backup from [uri]. Returns null on success (then restarts), else a reason. */
    suspend fun restore(uri: Uri): String? = backup.restore(uri).also { if (it == null) backup.restart() }
}
