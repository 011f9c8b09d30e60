/*
 * Builds the settings screen from SettingsViewModel flows: each row shows a value from the
 * Settings snapshot s and writes a change back through model.update with a copy of the current
 * value. Rows are drawn inside Group, which provides LocalGroupColor, and ToggleSetting,
 * ActionSetting and ChoiceRow all build on SettingRow and read that colour for their accents.
 * Flows for sync, on-device AI, the speech engine, imports and updates choose which row and action
 * appear. System document pickers feed import, export, backup and restore, and confirmation
 * dialogs are driven by local state set from rows and cleared before their actions run.
 */
package com.cyrora.prism.ui.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.ai.OnDeviceAi
import com.cyrora.prism.data.importexport.ImportState
import com.cyrora.prism.data.settings.LibrarySort
import com.cyrora.prism.data.settings.SegmentAction
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.data.settings.SwipeAction
import com.cyrora.prism.data.settings.SwipeReach
import com.cyrora.prism.data.transcript.engine.SpeechEngine
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.StrokeTitle
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.segmentLabel
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.components.ChoiceMenu
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.topInsets
import com.cyrora.prism.ui.show.Toggle
import kotlinx.coroutines.launch

/** The colour of the settings group being drawn; rows take their accent from it. */
internal val LocalGroupColor = compositionLocalOf(defaultFactory = LocalGroupColorDefault)

/**
 * Every setting, grouped: playback, skipping, transcripts and on-device AI, feeds and downloads,
 * the library and gestures; then sync, import and export, backup and restore, and app updates.
 */
@Composable
fun SettingsScreen(nav: PrismNav, model: SettingsViewModel = hiltViewModel()) {
    // Each flow is collected with the lifecycle, so collection pauses while the screen is not at
    // least started.
    val s by model.settings.collectAsStateWithLifecycle()
    val sync by model.syncStatus.collectAsStateWithLifecycle()
    val ai by model.aiStatus.collectAsStateWithLifecycle()
    val engine by model.engineState.collectAsStateWithLifecycle()
    val engineWaiting by model.engineWaiting.collectAsStateWithLifecycle()
    val importState by model.importState.collectAsStateWithLifecycle()
    val update by model.updateState.collectAsStateWithLifecycle()
    val spectrum = LocalSpectrum.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each of these opens one dialog at the end of the screen; a non-null model or uri both opens
    // its dialog and carries the value the dialog acts on.
    var signingIn by remember { mutableStateOf(false) }
    var confirmSignOut by remember { mutableStateOf(false) }
    var confirmRemoveEngine by remember { mutableStateOf(false) }
    var engineToDownload by remember { mutableStateOf<SpeechEngine.Model?>(null) }
    var restoreFrom by remember { mutableStateOf<Uri?>(null) }

    // An empty list comes back when nothing was picked, and nothing is imported.
    val importFiles = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        if (uris.isNotEmpty()) model.import(uris)
    }
    // A null uri means no file was created, so nothing is exported; otherwise the export runs on
    // this screen's scope.
    val exportTo = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/x-opml")) { uri ->
        uri?.let { scope.launch { exportShows(model, it, context) } }
    }
    // The same null check applies as for export, with the backup written to the chosen file.
    val backupTo = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        uri?.let { scope.launch { saveBackup(model, it, context) } }
    }
    // Picking a file only stores it; the restore itself waits for the confirmation dialog.
    val restorePick = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> restoreFrom = uri }

    // The bottom padding keeps the last group clear of the app chrome given by LocalChromeInset.
    SpectrumGround(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .topInsets()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = LocalChromeInset.current),
        ) {
            Spacer(Modifier.height(8.dp))
            // The back action is remembered per nav, so the button keeps the same handler across
            // recompositions.
            IconTapTarget(PrismIcon.ArrowBack, "Back", remember(nav) { navigateBack(nav) })
            Spacer(Modifier.height(20.dp))
            // Index 0 makes the title the first element of the staggered entrance.
            StrokeTitle("Settings", PrismType.screenTitle, spectrum.accent2.value, Modifier.staggeredEntrance(0))
            Spacer(Modifier.height(8.dp))

            Group("Playback", PrismColors.groupPlayback) {
                // Speeds match by float equality; a stored speed not in this list finds no choice,
                // and its row shows a blank value.
                ChoiceRow("Default speed", listOf(0.8f, 1.0f, 1.1f, 1.2f, 1.3f, 1.5f, 1.7f, 2.0f).map { Choice(it, Fmt.speed(it)) }, s.defaultSpeed) { v -> model.update { it.copy(defaultSpeed = v) } }
                ChoiceRow("Skip back", listOf(5, 10, 15, 30).map { Choice(it, "${it}s") }, s.skipBackSec) { v -> model.update { it.copy(skipBackSec = v) } }
                ChoiceRow("Skip forward", listOf(10, 15, 30, 45, 60).map { Choice(it, "${it}s") }, s.skipForwardSec) { v -> model.update { it.copy(skipForwardSec = v) } }
                // The list starts with SAME_AS_APP, followed by the second counts, so 4 intervals
                // give 5 choices.
                ChoiceRow("Headphone back", headphoneChoices(listOf(5, 10, 15, 30)), s.headphoneBackSec) { v -> model.update { it.copy(headphoneBackSec = v) } }
                ChoiceRow("Headphone forward", headphoneChoices(listOf(10, 15, 30, 45, 60)), s.headphoneForwardSec) { v -> model.update { it.copy(headphoneForwardSec = v) } }
                ChoiceRow("Sleep timer", listOf(5, 10, 15, 30, 45, 60, 90).map { Choice(it, "$it min") }, s.sleepDefaultMin) { v -> model.update { it.copy(sleepDefaultMin = v) } }
                // Each toggle flips the value inside the update lambda, so it starts from the
                // model's current settings rather than the snapshot s drawn on screen.
                ToggleSetting("Trim silence", "Shortens pauses while playing.", s.skipSilence) { model.update { it.copy(skipSilence = !it.skipSilence) } }
                // Boost and levelling are never on together.
                ToggleSetting("Voice boost", "Lifts quiet voices.", s.voiceBoost) { model.update { it.copy(voiceBoost = !it.voiceBoost, levelVoices = false) } }
                ToggleSetting("Level voices", "Evens out loud and quiet speakers.", s.levelVoices) { model.update { it.copy(levelVoices = !it.levelVoices, voiceBoost = false) } }
                ToggleSetting("Rewind a little on resume", null, s.rewindOnResume) { model.update { it.copy(rewindOnResume = !it.rewindOnResume) } }
                ToggleSetting("Chapter marks on the scrubber", null, s.chapterMarks) { model.update { it.copy(chapterMarks = !it.chapterMarks) } }
                ToggleSetting("Plain waveform", "Draw the same shape for every episode.", s.genericWaveform) { model.update { it.copy(genericWaveform = !it.genericWaveform) } }
            }

            // The rows pass raw category keys, and segmentLabel turns each into its title; intro
            // and outro use ChoiceRow directly with their own title and the same choices.
            Group("Skipping", PrismColors.groupSponsorBlock) {
                SegmentRow("sponsor", s.sponsor) { v -> model.update { it.copy(sponsor = v) } }
                SegmentRow("selfpromo", s.selfPromo) { v -> model.update { it.copy(selfPromo = v) } }
                SegmentRow("interaction", s.interaction) { v -> model.update { it.copy(interaction = v) } }
                ChoiceRow("Intro and outro", segmentChoices, s.introOutro) { v -> model.update { it.copy(introOutro = v) } }
                SegmentRow("preview", s.preview) { v -> model.update { it.copy(preview = v) } }
                SegmentRow("filler", s.filler) { v -> model.update { it.copy(filler = v) } }
                SegmentRow("music_offtopic", s.musicOffTopic) { v -> model.update { it.copy(musicOffTopic = v) } }
                ToggleSetting("Tell me when something is skipped", null, s.skippedNotification) { model.update { it.copy(skippedNotification = !it.skippedNotification) } }
                // The choices come from Settings.RECHECK_HOURS; a stored value outside that list
                // shows blank.
                ChoiceRow("Look for new segments", Settings.RECHECK_HOURS.map { Choice(it, "Every ${it}h") }, s.recheckHours) { v -> model.update { it.copy(recheckHours = v) } }
                ToggleSetting("Only while charging", "For the segment re-check.", s.recheckChargingOnly) { model.update { it.copy(recheckChargingOnly = !it.recheckChargingOnly) } }
            }

            // The group reuses the playback colour.
            Group("Transcripts and AI", PrismColors.groupPlayback) {
                ToggleSetting("Fetch transcripts", "From the feed or YouTube captions.", s.autoTranscripts) { model.update { it.copy(autoTranscripts = !it.autoTranscripts) } }
                ToggleSetting("AI summaries", null, s.aiSummaries) { model.update { it.copy(aiSummaries = !it.aiSummaries) } }
                ToggleSetting("AI chapter titles", null, s.aiChapters) { model.update { it.copy(aiChapters = !it.aiChapters) } }
                ToggleSetting("Skip ads the AI finds", null, s.aiAdSkip) { model.update { it.copy(aiAdSkip = !it.aiAdSkip) } }
                ToggleSetting("Ask before skipping them", null, s.aiAdAsk) { model.update { it.copy(aiAdAsk = !it.aiAdAsk) } }
                // The status is copied to a local so the when below can smart cast it; a delegated
                // property cannot be smart cast.
                val aiNow = ai
                when (aiNow) {
                    // A row given no action has no click handler, so Checking, Downloading and
                    // Ready only inform.
                    OnDeviceAi.Status.Checking -> ActionSetting("On-device AI", "Checking…", null) {}
                    OnDeviceAi.Status.Downloadable -> ActionSetting("On-device AI", "The model can be downloaded.", "Download") { model.downloadAi() }
                    is OnDeviceAi.Status.Downloading -> ActionSetting("On-device AI", "Downloading · ${Fmt.bytes(aiNow.bytes)}", null) {}
                    is OnDeviceAi.Status.Ready -> ActionSetting("On-device AI", "Ready" + (aiNow.model?.let { " · $it" } ?: ""), null) {}
                    is OnDeviceAi.Status.Failed -> ActionSetting("On-device AI", aiNow.message, "Retry") { model.checkAi() }
                    is OnDeviceAi.Status.Unsupported -> ActionSetting("On-device AI", aiNow.reason, "Check") { model.checkAi() }
                }
                // The speech engine: one installed model, or a download in progress, or the choice.
                val installed = engine.installed
                // Copied to locals for the same smart-cast reason as the AI status.
                val downloading = engine.downloading
                // A download in progress wins over an installed model, and only with neither does
                // it list every model, each with any download error put in front of its detail.
                when {
                    // The progress is a fraction, so 0.456 shows as 45 percent after truncation.
                    downloading != null -> ActionSetting(
                        "Speech engine · ${downloading.label}",
                        "Downloading · ${(engine.downloadProgress * 100).toInt()}%", "Cancel",
                    ) { model.cancelEngineDownload() }
                    // The detail gives way to the count of waiting episodes whenever that list is
                    // not empty.
                    installed != null -> ActionSetting(
                        "Speech engine · ${installed.label}",
                        if (engineWaiting.isEmpty()) installed.detail else "${engineWaiting.size} episodes waiting",
                        "Remove",
                    ) { confirmRemoveEngine = true }
                    else -> SpeechEngine.Model.entries.forEach { m ->
                        ActionSetting("Speech engine · ${m.label}", (engine.downloadError?.let { "$it · " } ?: "") + m.detail, "Get ${m.sizeLabel}") { engineToDownload = m }
                    }
                }
                // These two write through updateEngineRules instead of update.
                ToggleSetting("Transcribe only on Wi-Fi", null, s.engineWifiOnly) { model.updateEngineRules { it.copy(engineWifiOnly = !it.engineWifiOnly) } }
                ToggleSetting("Transcribe only while charging", null, s.engineChargingOnly) { model.updateEngineRules { it.copy(engineChargingOnly = !it.engineChargingOnly) } }
            }

            Group("Feeds and downloads", PrismColors.groupSources) {
                // Hours are both the stored value and the number shown in each label.
                ChoiceRow("Check feeds", listOf(1, 3, 6, 12, 24).map { Choice(it, "Every ${it}h") }, s.updateCheckHours) { v -> model.update { it.copy(updateCheckHours = v) } }
                ToggleSetting("Add new episodes to Up Next", null, s.autoAddNew) { model.update { it.copy(autoAddNew = !it.autoAddNew) } }
                ToggleSetting("New episodes go to the top", null, s.queueAddsToTop) { model.update { it.copy(queueAddsToTop = !it.queueAddsToTop) } }
                ToggleSetting("Prefer YouTube", "Play matched uploads, with SponsorBlock.", s.preferYouTube) { model.update { it.copy(preferYouTube = !it.preferYouTube) } }
                ToggleSetting("Auto-download on Wi-Fi only", null, s.autoDownloadWifiOnly) { model.update { it.copy(autoDownloadWifiOnly = !it.autoDownloadWifiOnly) } }
                // DELETE_IMMEDIATELY and KEEP sit among the hour counts as values of the same
                // type, and Fmt.deleteRuleSentence labels all five.
                ChoiceRow(
                    "After playing",
                    listOf(Settings.DELETE_IMMEDIATELY, 24, 72, 168, Settings.KEEP).map { Choice(it, Fmt.deleteRuleSentence(it)) },
                    s.deleteAfterPlayedHours,
                ) { v -> model.update { it.copy(deleteAfterPlayedHours = v) } }
                // Values are in MB; the long multiplier keeps 10240 MB from overflowing an Int,
                // since 10240 × 1,048,576 = 10,737,418,240 bytes.
                ChoiceRow(
                    "Download space",
                    listOf(1024, 2048, 5120, 10240, Settings.NO_LIMIT).map { Choice(it, if (it == Settings.NO_LIMIT) "No limit" else Fmt.bytes(it * 1_048_576L)) },
                    s.downloadCapMb,
                ) { v -> model.update { it.copy(downloadCapMb = v) } }
                // Both navigation actions are remembered per nav.
                ActionSetting("Downloads", null, "Open", onClick = remember(nav) { openDownloads(nav) })
                ActionSetting("Listening stats", null, "Open", onClick = remember(nav) { openStats(nav) })
            }

            Group("Library and gestures", PrismColors.groupSources) {
                ToggleSetting("Show the library as a list", null, s.libraryList) { model.update { it.copy(libraryList = !it.libraryList) } }
                // Every LibrarySort entry is offered, in declaration order.
                ChoiceRow("Sort shows", LibrarySort.entries.map { Choice(it, it.label) }, s.librarySort) { v -> model.update { it.copy(librarySort = v) } }
                // All three swipe rows share the one choice list built at file level.
                ChoiceRow("Swipe left", swipeChoices, s.swipeLeft) { v -> model.update { it.copy(swipeLeft = v) } }
                ChoiceRow("Swipe right", swipeChoices, s.swipeRight) { v -> model.update { it.copy(swipeRight = v) } }
                ChoiceRow("Swipe right in Up Next", swipeChoices, s.queueSwipeRight) { v -> model.update { it.copy(queueSwipeRight = v) } }
                ChoiceRow("Swipe distance", SwipeReach.entries.map { Choice(it, it.label) }, s.swipeReach) { v -> model.update { it.copy(swipeReach = v) } }
            }

            Group("Sync", PrismColors.groupPlayback) {
                // The row's text follows a fixed order: a sync error first, then the last sync
                // time if it is above 0, else Not synced yet.
                if (sync.signedIn) {
                    // A null email shows as an empty title, and the Sync now action is hidden
                    // while a sync runs.
                    ActionSetting(
                        sync.email ?: "",
                        sync.error ?: if (sync.lastSyncedAt > 0) "Synced ${Fmt.ago(sync.lastSyncedAt)}" else "Not synced yet",
                        if (sync.syncing) null else "Sync now",
                        onClick = remember(model) { syncNowAction(model) },
                    )
                    // This only opens the confirmation, and signing out happens in the dialog.
                    ActionSetting("Sign out", null, "Sign out") { confirmSignOut = true }
                } else {
                    // Sets the flag that shows SyncSignInDialog below.
                    ActionSetting("Sync", "Your shows, progress and Up Next on every device.", "Sign in") { signingIn = true }
                }
            }

            Group("Import and backup", PrismColors.groupSources) {
                // Copied to a local so the branches below can smart cast it.
                val imp = importState
                when (imp) {
                    // The picker accepts any MIME type and several files; the import itself starts
                    // in the launcher callback.
                    ImportState.Idle -> ActionSetting("Import feeds", "An OPML file or a Pocket Casts export.", "Import") { importFiles.launch(arrayOf("*/*")) }
                    is ImportState.Running -> ActionSetting("Importing · ${imp.step}", "${imp.done} of ${imp.total}", null) {}
                    is ImportState.Done -> ActionSetting(
                        imp.summary,
                        if (imp.missing.isEmpty()) null else "Not found: " + imp.missing.joinToString(", "),
                        "Dismiss", onClick = dismissImportAction(model),
                    )
                    is ImportState.Failed -> ActionSetting("Couldn't import", imp.message, "Dismiss", onClick = dismissImportAction(model))
                }
                // This is only the suggested name; the picker lets the user change it.
                ActionSetting("Export shows", "An OPML file any podcast app can read.", "Export") { exportTo.launch("prism-shows.opml") }
                // The document is created with the zip MIME type under a .prism name.
                ActionSetting("Back up", "Shows, history, Up Next and settings in one file.", "Save") { backupTo.launch("prism-backup.prism") }
                ActionSetting("Restore a backup", null, "Restore") { restorePick.launch(arrayOf("*/*")) }
            }

            Group("Updates", PrismColors.groupSources) {
                // A local copy lets the version be read after the null check.
                val available = update.available
                ActionSetting(
                    "Prism ${model.installedVersion}",
                    when {
                        // The detail follows a fixed order: checking, then an available version,
                        // then a check error, then the last check time, and otherwise no line.
                        update.checking -> "Checking…"
                        available != null -> "Version ${available.version} is available"
                        update.checkError != null -> update.checkError
                        update.lastCheckedAt > 0 -> "Up to date · checked ${Fmt.ago(update.lastCheckedAt)}"
                        else -> null
                    },
                    if (update.checking) null else "Check",
                ) { model.checkForUpdates() }
            }
            // The bottom gap comes before the chrome inset padding.
            Spacer(Modifier.height(24.dp))
        }
    }

    // The dialog hands its input straight to model.signIn and clears the flag when dismissed.
    if (signingIn) SyncSignInDialog(onSubmit = model::signIn, onDismiss = { signingIn = false })
    if (confirmSignOut) {
        // Every button clears the flag first, so the dialog closes whether or not an action
        // follows.
        AlertDialog(
            onDismissRequest = { confirmSignOut = false },
            title = { Text("Sign out of sync?") },
            text = { Text("Everything stays on this phone; it just stops syncing until you sign in again.") },
            confirmButton = { TextButton(onClick = { confirmSignOut = false; model.signOut() }) { Text("Sign out") } },
            dismissButton = { TextButton(onClick = { confirmSignOut = false }) { Text("Cancel") } },
        )
    }
    // The pending model fills the title and text; Download clears it before calling downloadEngine
    // with that same model.
    engineToDownload?.let { m ->
        AlertDialog(
            onDismissRequest = { engineToDownload = null },
            title = { Text("Download the ${m.label} speech model?") },
            text = { Text("${m.sizeLabel}. ${m.detail}") },
            confirmButton = { TextButton(onClick = { engineToDownload = null; model.downloadEngine(m) }) { Text("Download") } },
            dismissButton = { TextButton(onClick = { engineToDownload = null }) { Text("Cancel") } },
        )
    }
    // Remove clears the flag before deleteEngine runs.
    if (confirmRemoveEngine) {
        AlertDialog(
            onDismissRequest = { confirmRemoveEngine = false },
            title = { Text("Remove the speech model?") },
            text = { Text("Transcripts already made stay. New ones go back to Android's speech recognizer, which only runs while Prism is open.") },
            confirmButton = { TextButton(onClick = { confirmRemoveEngine = false; model.deleteEngine() }) { Text("Remove") } },
            dismissButton = { TextButton(onClick = { confirmRemoveEngine = false }) { Text("Cancel") } },
        )
    }
    // The uri is captured from let, so clearing restoreFrom before launching still leaves the
    // restore its file.
    restoreFrom?.let { uri ->
        AlertDialog(
            onDismissRequest = { restoreFrom = null },
            title = { Text("Restore this backup?") },
            text = { Text("Your shows, listening history, Up Next and settings are replaced with the backup's. Prism restarts afterwards. Downloads aren't in backups; re-download what you need.") },
            confirmButton = { TextButton(onClick = { restoreFrom = null; scope.launch { restoreBackup(model, uri, context) } }) { Text("Restore") } },
            dismissButton = { TextButton(onClick = { restoreFrom = null }) { Text("Cancel") } },
        )
    }
}

/**
 * The hints show under a segment row's title when that choice is selected.
 */
private val segmentChoices = listOf(
    Choice(SegmentAction.SKIP, "Skip"),
    Choice(SegmentAction.ASK, "Ask", "Shows a Skip button while it plays."),
    Choice(SegmentAction.SHOW, "Show only", "Marked on the scrubber, never skipped."),
)

/**
 * Built once when the file loads, from every SwipeAction entry.
 */
private val swipeChoices = SwipeAction.entries.map { Choice(it, it.label) }

/** Headphone intervals; SAME_AS_APP follows the in-app skip. */
private fun headphoneChoices(secs: List<Int>) = listOf(Choice(Settings.SAME_AS_APP, "Same as app")) + secs.map { Choice(it, "${it}s") }

/**
 * It takes the same three choices as intro and outro, titled from the category key.
 */
@Composable
private fun SegmentRow(category: String, selected: SegmentAction, onPick: (SegmentAction) -> Unit) =
    ChoiceRow(segmentLabel(category), segmentChoices, selected, onPick)

/** A titled group of rows on one card, drawn in the group's colour. */
@Composable
private fun Group(title: String, color: Color, content: @Composable ColumnScope.() -> Unit) {
    // Rows composed in content read this colour, and outside any group they get the default from
    // LocalGroupColorDefault.
    CompositionLocalProvider(LocalGroupColor provides color) {
        Spacer(Modifier.height(22.dp))
        PrismText(title, PrismType.sectionLabel, color = color, uppercase = true)
        Spacer(Modifier.height(8.dp))
        val shape = RoundedCornerShape(14.dp)
        Column(
            Modifier
                .fillMaxWidth()
                .background(PrismColors.white.copy(alpha = 0.05f), shape)
                .border(1.dp, PrismColors.hairline, shape)
                .padding(horizontal = 16.dp, vertical = 4.dp),
            content = content,
        )
    }
}

/** A row: a title with an optional line under it, and whatever sits at its end. */
@Composable
private fun SettingRow(
    title: String,
    detail: String?,
    onClick: (() -> Unit)?,
    role: Role = Role.Button,
    trailing: @Composable () -> Unit,
) {
    // The row is clickable only when onClick is non-null, and it keeps at least 56 dp of height
    // whatever the text.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .then(if (onClick != null) Modifier.bouncyClickable(title, role = role, pressedScale = 0.98f, onClick = onClick) else Modifier)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text all the width left after the trailing content and its 12 dp
        // gap.
        Column(Modifier.weight(1f)) {
            PrismText(title, PrismType.body(15.sp, FontWeight.W700), maxLines = 2)
            if (detail != null) PrismText(detail, PrismType.body(12.sp, FontWeight.W500), color = PrismColors.text50, maxLines = 3)
        }
        Spacer(Modifier.width(12.dp))
        trailing()
    }
}

/**
 * The row and the Toggle both call onToggle, and the Switch role describes the row to
 * accessibility services.
 */
@Composable
private fun ToggleSetting(title: String, detail: String?, on: Boolean, onToggle: () -> Unit) =
    SettingRow(title, detail, onToggle, Role.Switch) { Toggle(on, LocalGroupColor.current, onToggle) }

/** A row with a text action at its end; with no action it only informs. */
@Composable
private fun ActionSetting(title: String, detail: String?, action: String?, onClick: () -> Unit) =
    SettingRow(title, detail, if (action != null) onClick else null) {
        // With no action, the end of the row stays empty and the row is not clickable.
        if (action != null) PrismText(action, PrismType.label(12.sp, tracking = 0.12f), color = LocalGroupColor.current, uppercase = true)
    }

/** A row showing the chosen value; a tap opens the menu of choices. */
@Composable
private fun <T> ChoiceRow(title: String, choices: List<Choice<T>>, selected: T, onPick: (T) -> Unit) {
    // Each row keeps its own open flag, so one menu opening does not affect the others.
    var open by remember { mutableStateOf(false) }
    val color = LocalGroupColor.current
    // When no choice equals the selected value, the row shows an empty label and no hint.
    val current = choices.firstOrNull { it.value == selected }
    Box {
        SettingRow(title, current?.hint, { open = true }) {
            PrismText(current?.label ?: "", PrismType.label(12.sp, tracking = 0.1f), color = color, uppercase = true)
        }
        // The menu gets value and label pairs with the current selection, and picks go straight to
        // onPick.
        ChoiceMenu(open, { open = false }, choices.map { it.value to it.label }, selected, color, onPick)
    }
}
