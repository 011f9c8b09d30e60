/*
 * Keeps app settings and the last now-playing episode in one Preferences DataStore, with
 * toSettings turning raw keys into a Settings value and filling defaults for missing keys. Reads
 * come from the settings and nowPlaying flows or the one-shot current(). Every settings change
 * goes through write, which decodes the stored prefs, applies a transform and writes all fields
 * back inside a single edit. A long syncAt stamp moves only when the resulting Settings differs:
 * update stamps it with the device clock, and applySync stamps it with the snapshot's own time,
 * only when that time is newer. syncJson and applySync exchange, as JSON keyed by field name, the
 * subset of fields shared between devices.
 */
package com.cyrora.prism.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.cyrora.prism.palette.Palette
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONObject

/**
 * The preferencesDataStore delegate keeps one DataStore for the prism_settings file per process,
 * so every reader and writer here shares the same instance and edits are serialized.
 */
private val Context.prismSettings: DataStore<Preferences> by preferencesDataStore(name = "prism_settings")

/**
 * All state lives in the DataStore; the class holds no mutable fields of its own, only flows
 * derived from store.data.
 */
@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    // A getter rather than a stored value, but the delegate hands back the same DataStore each
    // time, so nothing is recreated per call.
    private val store get() = context.prismSettings

    // store.data emits on any key change, including the now-playing keys, and there is no
    // distinctUntilChanged, so collectors can receive an equal Settings more than once.
    val settings: Flow<Settings> = store.data.map { toSettings(it) }

    /** The last persisted now-playing episode with its palette, or null when none is stored. */
    val nowPlaying: Flow<PersistedNowPlaying?> = store.data.map { p ->
        p[PrefKeys.npEpisode]?.let { PersistedNowPlaying(it, p[PrefKeys.npPalette]?.let(::decodePalette)) }
    }

    /** The palette of the persisted now-playing episode, or null. */
    val nowPlayingPalette: Flow<Palette?> = nowPlaying.map { it?.palette }

    // Suspends until DataStore delivers the current stored state, then returns it decoded; later
    // changes are not observed.
    suspend fun current(): Settings = settings.first()

    // Stamps with device time in ms, but write only moves the stamp when the transform returns a
    // Settings that differs from the stored one.
    suspend fun update(transform: (Settings) -> Settings) = write(System.currentTimeMillis(), transform = transform)

    /** Time of the last settings change, or 0 if none was recorded. */
    suspend fun syncAt(): Long = store.data.first()[PrefKeys.syncAt] ?: 0L

    /** Snapshot of the synced fields as JSON. */
    suspend fun syncJson(): JSONObject {
        // One read, so every exported field comes from the same stored state rather than from
        // several reads that a concurrent edit could split.
        val s = current()
        // Key names must match the ones applySync reads; speed goes out as a Double to match
        // optDouble, and every enum goes out by its constant name. Device-local fields such as
        // download gating, cap, retention, directory and the AI toggles are left out.
        return JSONObject()
            .put("defaultSpeed", s.defaultSpeed.toDouble())
            .put("skipSilence", s.skipSilence)
            .put("voiceBoost", s.voiceBoost)
            .put("levelVoices", s.levelVoices)
            .put("chapterMarks", s.chapterMarks)
            .put("skipBackSec", s.skipBackSec)
            .put("skipForwardSec", s.skipForwardSec)
            .put("headphoneBackSec", s.headphoneBackSec)
            .put("headphoneForwardSec", s.headphoneForwardSec)
            .put("sleepDefaultMin", s.sleepDefaultMin)
            .put("autoAddNew", s.autoAddNew)
            .put("preferYouTube", s.preferYouTube)
            .put("queueAddsToTop", s.queueAddsToTop)
            .put("rewindOnResume", s.rewindOnResume)
            .put("librarySort", s.librarySort.name)
            .put("swipeLeft", s.swipeLeft.name)
            .put("swipeRight", s.swipeRight.name)
            .put("swipeReach", s.swipeReach.name)
            .put("queueSwipeRight", s.queueSwipeRight.name)
            .put("skippedNotification", s.skippedNotification)
            .put("sponsor", s.sponsor.name)
            .put("selfPromo", s.selfPromo.name)
            .put("interaction", s.interaction.name)
            .put("introOutro", s.introOutro.name)
            .put("preview", s.preview.name)
            .put("filler", s.filler.name)
            .put("musicOffTopic", s.musicOffTopic.name)
    }

    /**
     * Applies a synced snapshot only when [at] is newer than the local sync stamp;
     * if it changes anything, the write is stamped with [at]. Device-local settings
     * (wifi gating, cap, retention, paths, AI) are not part of the snapshot.
     */
    suspend fun applySync(json: JSONObject, at: Long) {
        // Early exit for stale snapshots, e.g. with a local stamp of 2000, a snapshot at 2000 or
        // 1500 returns here and nothing is read from json.
        if (at <= syncAt()) return
        // Each field falls back to its current value: absent keys take the opt* default, and an
        // absent or unknown enum name makes valueOf throw, which runCatching turns into null so
        // the existing value is kept. Fields not listed, the device-local ones, pass through copy
        // unchanged.
        write(at, newerOnly = true) { it.copy(
            defaultSpeed = json.optDouble("defaultSpeed", it.defaultSpeed.toDouble()).toFloat(),
            skipSilence = json.optBoolean("skipSilence", it.skipSilence),
            voiceBoost = json.optBoolean("voiceBoost", it.voiceBoost),
            levelVoices = json.optBoolean("levelVoices", it.levelVoices),
            chapterMarks = json.optBoolean("chapterMarks", it.chapterMarks),
            skipBackSec = json.optInt("skipBackSec", it.skipBackSec),
            skipForwardSec = json.optInt("skipForwardSec", it.skipForwardSec),
            headphoneBackSec = json.optInt("headphoneBackSec", it.headphoneBackSec),
            headphoneForwardSec = json.optInt("headphoneForwardSec", it.headphoneForwardSec),
            sleepDefaultMin = json.optInt("sleepDefaultMin", it.sleepDefaultMin),
            autoAddNew = json.optBoolean("autoAddNew", it.autoAddNew),
            preferYouTube = json.optBoolean("preferYouTube", it.preferYouTube),
            queueAddsToTop = json.optBoolean("queueAddsToTop", it.queueAddsToTop),
            rewindOnResume = json.optBoolean("rewindOnResume", it.rewindOnResume),
            librarySort = runCatching { LibrarySort.valueOf(json.optString("librarySort")) }.getOrNull() ?: it.librarySort,
            swipeLeft = runCatching { SwipeAction.valueOf(json.optString("swipeLeft")) }.getOrNull() ?: it.swipeLeft,
            swipeRight = runCatching { SwipeAction.valueOf(json.optString("swipeRight")) }.getOrNull() ?: it.swipeRight,
            swipeReach = runCatching { SwipeReach.valueOf(json.optString("swipeReach")) }.getOrNull() ?: it.swipeReach,
            queueSwipeRight = runCatching { SwipeAction.valueOf(json.optString("queueSwipeRight")) }.getOrNull() ?: it.queueSwipeRight,
            skippedNotification = json.optBoolean("skippedNotification", it.skippedNotification),
            sponsor = runCatching { SegmentAction.valueOf(json.optString("sponsor")) }.getOrNull() ?: it.sponsor,
            selfPromo = runCatching { SegmentAction.valueOf(json.optString("selfPromo")) }.getOrNull() ?: it.selfPromo,
            interaction = runCatching { SegmentAction.valueOf(json.optString("interaction")) }.getOrNull() ?: it.interaction,
            introOutro = runCatching { SegmentAction.valueOf(json.optString("introOutro")) }.getOrNull() ?: it.introOutro,
            preview = runCatching { SegmentAction.valueOf(json.optString("preview")) }.getOrNull() ?: it.preview,
            filler = runCatching { SegmentAction.valueOf(json.optString("filler")) }.getOrNull() ?: it.filler,
            musicOffTopic = runCatching { SegmentAction.valueOf(json.optString("musicOffTopic")) }.getOrNull() ?: it.musicOffTopic,
        ) }
    }

    // The only path for settings writes. DataStore runs the edit block atomically against other
    // edits, so the decode, the transform and the write-back all see one consistent state.
    private suspend fun write(stampAt: Long, newerOnly: Boolean = false, transform: (Settings) -> Settings) {
        store.edit { prefs ->
            // A snapshot is checked against the stamp again inside the edit, so a local change
            // that landed after applySync's first check is not overwritten.
            if (newerOnly && stampAt <= (prefs[PrefKeys.syncAt] ?: 0L)) return@edit
            // Decoded from the prefs of this edit, not from a separate read, so defaults fill any
            // key that has never been written.
            val before = toSettings(prefs)
            // If transform throws, the exception leaves the edit block and DataStore commits
            // nothing.
            val s = transform(before)
            // The stamp moves only on a real change, e.g. update { it } leaves syncAt where it
            // was; with newerOnly the new stamp is the snapshot's at, not the device clock.
            if (s != before) prefs[PrefKeys.syncAt] = stampAt
            // Every field is written back, including ones the transform left alone, so after the
            // first write stored values no longer fall to the toSettings defaults, and later
            // changes to those defaults won't reach that install.
            prefs[PrefKeys.speed] = s.defaultSpeed
            prefs[PrefKeys.skipSilence] = s.skipSilence
            prefs[PrefKeys.voiceBoost] = s.voiceBoost
            prefs[PrefKeys.levelVoices] = s.levelVoices
            prefs[PrefKeys.chapterMarks] = s.chapterMarks
            // genericWaveform through recheckHours are kept on this device only; syncJson does not
            // export them and applySync does not read them.
            prefs[PrefKeys.genericWaveform] = s.genericWaveform
            prefs[PrefKeys.autoTranscripts] = s.autoTranscripts
            prefs[PrefKeys.aiSummaries] = s.aiSummaries
            prefs[PrefKeys.aiChapters] = s.aiChapters
            prefs[PrefKeys.aiAdSkip] = s.aiAdSkip
            prefs[PrefKeys.aiAdAsk] = s.aiAdAsk
            // Property and key names differ here (updateCheckHours is stored under
            // update_check_hours); a new Settings field needs a PrefKeys entry, a line in this
            // block and a default in toSettings, or it will not persist.
            prefs[PrefKeys.updateHours] = s.updateCheckHours
            prefs[PrefKeys.engineCharging] = s.engineChargingOnly
            prefs[PrefKeys.engineWifi] = s.engineWifiOnly
            prefs[PrefKeys.recheckCharging] = s.recheckChargingOnly
            prefs[PrefKeys.recheckHours] = s.recheckHours
            // No range checks anywhere in write: negative seconds, a zero cap or any other Int is
            // stored exactly as the transform returns it.
            prefs[PrefKeys.skipBack] = s.skipBackSec
            prefs[PrefKeys.skipForward] = s.skipForwardSec
            prefs[PrefKeys.headBack] = s.headphoneBackSec
            prefs[PrefKeys.headForward] = s.headphoneForwardSec
            prefs[PrefKeys.sleep] = s.sleepDefaultMin
            prefs[PrefKeys.autoAdd] = s.autoAddNew
            prefs[PrefKeys.preferYt] = s.preferYouTube
            prefs[PrefKeys.directory] = s.directory
            prefs[PrefKeys.wifiOnly] = s.autoDownloadWifiOnly
            prefs[PrefKeys.deleteAfter] = s.deleteAfterPlayedHours
            prefs[PrefKeys.queueTop] = s.queueAddsToTop
            prefs[PrefKeys.downloadCap] = s.downloadCapMb
            prefs[PrefKeys.libraryList] = s.libraryList
            // Enums are stored by constant name, so renaming a constant makes the stored string
            // unreadable and toSettings falls back to the default.
            prefs[PrefKeys.librarySort] = s.librarySort.name
            prefs[PrefKeys.rewindOnResume] = s.rewindOnResume
            prefs[PrefKeys.swipeLeft] = s.swipeLeft.name
            prefs[PrefKeys.swipeRight] = s.swipeRight.name
            prefs[PrefKeys.swipeReach] = s.swipeReach.name
            prefs[PrefKeys.queueSwipeRight] = s.queueSwipeRight.name
            prefs[PrefKeys.waitTipSeen] = s.waitTipSeen
            prefs[PrefKeys.skippedNotif] = s.skippedNotification
            // The seven segment categories are stored as SegmentAction names and are all part of
            // the synced snapshot.
            prefs[PrefKeys.sbSponsor] = s.sponsor.name
            prefs[PrefKeys.sbSelfPromo] = s.selfPromo.name
            prefs[PrefKeys.sbInteraction] = s.interaction.name
            prefs[PrefKeys.sbIntro] = s.introOutro.name
            prefs[PrefKeys.sbPreview] = s.preview.name
            prefs[PrefKeys.sbFiller] = s.filler.name
            prefs[PrefKeys.sbMusic] = s.musicOffTopic.name
        }
    }

    // Does not touch syncAt, so changing now-playing never counts as a settings change for sync.
    suspend fun setNowPlaying(episodeId: String?, palette: Palette?) {
        store.edit { prefs ->
            if (episodeId == null) {
                // Clearing the episode also clears its palette, so a palette is never stored
                // without an episode.
                prefs.remove(PrefKeys.npEpisode)
                prefs.remove(PrefKeys.npPalette)
            } else {
                prefs[PrefKeys.npEpisode] = episodeId
                // A null palette removes any palette left from the previous episode, so it cannot
                // be paired with the new episode id.
                if (palette != null) prefs[PrefKeys.npPalette] = encodePalette(palette)
                else prefs.remove(PrefKeys.npPalette)
            }
        }
    }

    // Missing keys take the defaults below, so a fresh install reads for example speed 1.0, skip
    // back 10 s, skip forward 30 s, sleep 30 min and a 5120 MB cap. Enum keys use three equivalent
    // parses (inline runCatching, segmentAction, enumOr), each falling back when the name is
    // absent or unknown.
    internal fun toSettings(p: Preferences) = Settings(
        defaultSpeed = p[PrefKeys.speed] ?: 1.0f,
        skipSilence = p[PrefKeys.skipSilence] ?: true,
        voiceBoost = p[PrefKeys.voiceBoost] ?: false,
        levelVoices = p[PrefKeys.levelVoices] ?: false,
        chapterMarks = p[PrefKeys.chapterMarks] ?: true,
        genericWaveform = p[PrefKeys.genericWaveform] ?: false,
        autoTranscripts = p[PrefKeys.autoTranscripts] ?: true,
        aiSummaries = p[PrefKeys.aiSummaries] ?: true,
        aiChapters = p[PrefKeys.aiChapters] ?: true,
        aiAdSkip = p[PrefKeys.aiAdSkip] ?: true,
        aiAdAsk = p[PrefKeys.aiAdAsk] ?: false,
        updateCheckHours = p[PrefKeys.updateHours] ?: 24,
        engineChargingOnly = p[PrefKeys.engineCharging] ?: true,
        engineWifiOnly = p[PrefKeys.engineWifi] ?: true,
        skipBackSec = p[PrefKeys.skipBack] ?: 10,
        skipForwardSec = p[PrefKeys.skipForward] ?: 30,
        headphoneBackSec = p[PrefKeys.headBack] ?: 0,
        headphoneForwardSec = p[PrefKeys.headForward] ?: 0,
        sleepDefaultMin = p[PrefKeys.sleep] ?: 30,
        autoAddNew = p[PrefKeys.autoAdd] ?: true,
        preferYouTube = p[PrefKeys.preferYt] ?: true,
        directory = p[PrefKeys.directory] ?: "ITUNES",
        autoDownloadWifiOnly = p[PrefKeys.wifiOnly] ?: true,
        deleteAfterPlayedHours = p[PrefKeys.deleteAfter] ?: -1,
        queueAddsToTop = p[PrefKeys.queueTop] ?: true,
        downloadCapMb = p[PrefKeys.downloadCap] ?: 5120,
        libraryList = p[PrefKeys.libraryList] ?: false,
        librarySort = p[PrefKeys.librarySort]
            ?.let { runCatching { LibrarySort.valueOf(it) }.getOrNull() } ?: LibrarySort.UNPLAYED,
        rewindOnResume = p[PrefKeys.rewindOnResume] ?: true,
        swipeLeft = p[PrefKeys.swipeLeft]
            ?.let { runCatching { SwipeAction.valueOf(it) }.getOrNull() } ?: SwipeAction.QUEUE,
        swipeRight = p[PrefKeys.swipeRight]
            ?.let { runCatching { SwipeAction.valueOf(it) }.getOrNull() } ?: SwipeAction.PLAYED,
        swipeReach = enumOr(p[PrefKeys.swipeReach], SwipeReach.MEDIUM),
        queueSwipeRight = p[PrefKeys.queueSwipeRight]
            ?.let { runCatching { SwipeAction.valueOf(it) }.getOrNull() } ?: SwipeAction.PLAY_NEXT,
        waitTipSeen = p[PrefKeys.waitTipSeen] ?: false,
        skippedNotification = p[PrefKeys.skippedNotif] ?: true,
        sponsor = segmentAction(p[PrefKeys.sbSponsor], SegmentAction.SKIP),
        selfPromo = segmentAction(p[PrefKeys.sbSelfPromo], SegmentAction.SKIP),
        interaction = segmentAction(p[PrefKeys.sbInteraction], SegmentAction.ASK),
        introOutro = segmentAction(p[PrefKeys.sbIntro], SegmentAction.SHOW),
        preview = segmentAction(p[PrefKeys.sbPreview], SegmentAction.SHOW),
        filler = segmentAction(p[PrefKeys.sbFiller], SegmentAction.SHOW),
        musicOffTopic = segmentAction(p[PrefKeys.sbMusic], SegmentAction.SHOW),
        recheckChargingOnly = p[PrefKeys.recheckCharging] ?: true,
        recheckHours = p[PrefKeys.recheckHours] ?: 24,
    )

    // Absent or unrecognised names return fallback, e.g. segmentAction(null, SegmentAction.ASK)
    // gives ASK, as does any string that is not a constant name.
    private fun segmentAction(raw: String?, fallback: SegmentAction) =
        raw?.let { runCatching { SegmentAction.valueOf(it) }.getOrNull() } ?: fallback

    // Generic form of the same rule; reified lets enumValueOf resolve E at the call site, e.g.
    // enumOr(null, SwipeReach.MEDIUM) returns MEDIUM.
    private inline fun <reified E : Enum<E>> enumOr(raw: String?, fallback: E): E =
        raw?.let { runCatching { enumValueOf<E>(it) }.getOrNull() } ?: fallback

    // Palette round-trip: accent,accent2,deep,avgL,origin
    internal fun encodePalette(p: Palette) = "${p.accent},${p.accent2},${p.deep},${p.avgL},${p.origin.name}"

    // Inverse of encodePalette. Float.toString and toFloat are locale-independent, so the decimal
    // dot round-trips. Any failure becomes null, and nowPlaying then carries the episode without a
    // palette; e.g. "10,20,30,0.5" has four parts, so parts[4] throws and the result is null.
    internal fun decodePalette(raw: String): Palette? = runCatching {
        val parts = raw.split(',')
        Palette(parts[0].toInt(), parts[1].toInt(), parts[2].toInt(), parts[3].toFloat(),
            Palette.Origin.valueOf(parts[4]))
    }.getOrNull()

    // The key strings are the on-disk identity: renaming one strands the old value and reads the
    // default instead. Property names differ from the strings (speed is default_speed_v2), so look
    // up the string here before matching keys elsewhere.
    private object PrefKeys {
        val speed = floatPreferencesKey("default_speed_v2")
        val skipSilence = booleanPreferencesKey("skip_silence")
        val voiceBoost = booleanPreferencesKey("voice_boost_v2")
        val levelVoices = booleanPreferencesKey("level_voices")
        val chapterMarks = booleanPreferencesKey("chapter_marks")
        val genericWaveform = booleanPreferencesKey("generic_waveform")
        val autoTranscripts = booleanPreferencesKey("auto_transcripts")
        val aiSummaries = booleanPreferencesKey("ai_summaries")
        val aiChapters = booleanPreferencesKey("ai_chapters")
        val aiAdSkip = booleanPreferencesKey("ai_ad_skip")
        val aiAdAsk = booleanPreferencesKey("ai_ad_ask")
        val updateHours = intPreferencesKey("update_check_hours")
        val engineCharging = booleanPreferencesKey("engine_charging_only")
        val engineWifi = booleanPreferencesKey("engine_wifi_only")
        val recheckCharging = booleanPreferencesKey("recheck_charging_only")
        val recheckHours = intPreferencesKey("recheck_hours")
        val skipBack = intPreferencesKey("skip_back")
        val skipForward = intPreferencesKey("skip_forward")
        val headBack = intPreferencesKey("headphone_back")
        val headForward = intPreferencesKey("headphone_forward")
        val sleep = intPreferencesKey("sleep_default")
        val autoAdd = booleanPreferencesKey("auto_add_new")
        val preferYt = booleanPreferencesKey("prefer_youtube")
        val directory = stringPreferencesKey("directory")
        val wifiOnly = booleanPreferencesKey("auto_download_wifi_only")
        val deleteAfter = intPreferencesKey("delete_after_played_v2")
        val queueTop = booleanPreferencesKey("queue_adds_to_top")
        val downloadCap = intPreferencesKey("download_cap_mb")
        val libraryList = booleanPreferencesKey("library_list")
        val librarySort = stringPreferencesKey("library_sort")
        val rewindOnResume = booleanPreferencesKey("rewind_on_resume")
        val swipeLeft = stringPreferencesKey("swipe_left")
        val swipeRight = stringPreferencesKey("swipe_right")
        val swipeReach = stringPreferencesKey("swipe_reach")
        val queueSwipeRight = stringPreferencesKey("queue_swipe_right")
        val waitTipSeen = booleanPreferencesKey("wait_tip_seen")
        val skippedNotif = booleanPreferencesKey("skipped_notification")
        val sbSponsor = stringPreferencesKey("sb_sponsor")
        val sbSelfPromo = stringPreferencesKey("sb_selfpromo")
        val sbInteraction = stringPreferencesKey("sb_interaction")
        val sbIntro = stringPreferencesKey("sb_intro")
        val sbPreview = stringPreferencesKey("sb_preview")
        val sbFiller = stringPreferencesKey("sb_filler")
        val sbMusic = stringPreferencesKey("sb_music_offtopic")
        // The now-playing keys share this store, so writing them also makes the settings flow
        // re-emit.
        val npEpisode = stringPreferencesKey("now_playing_episode")
        val npPalette = stringPreferencesKey("now_playing_palette")
        // Last-change time in ms, read by syncAt and compared by applySync and write; it is not a
        // Settings field, so no transform can change it directly.
        val syncAt = longPreferencesKey("sync_at")
    }
}
