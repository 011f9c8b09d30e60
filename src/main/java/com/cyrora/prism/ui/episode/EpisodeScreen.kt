/*
 * Renders the episode detail screen from an EpisodeViewModel's state flows and the shared player
 * connection. EpisodeScreen collects every flow up front and shows a loading placeholder until the
 * episode with its show arrives. It then lays out hero, metadata, action buttons, source status,
 * AI summary, a merged chapter and segment timeline and the show notes in one scrolling column.
 * Taps go either to the player, seeking when this episode is already loaded and otherwise playing
 * it from an offset, or to model methods, some of which receive playThis. EpisodeSourceRow picks
 * one status line through ordered checks, and ChapterRow, SegmentRow and ShowNotes draw the pieces
 * below it.
 */
package com.cyrora.prism.ui.episode

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.SegmentEntity
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.settings.SegmentAction
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.StrokeNumeral
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.hatch
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.segmentLabel
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.playsFromYouTube
import com.cyrora.prism.ui.skippableSec
import com.cyrora.prism.ui.withTimestamps
import com.cyrora.prism.ui.components.AccentButton
import com.cyrora.prism.ui.components.AiSummaryCard
import com.cyrora.prism.ui.components.Cover
import com.cyrora.prism.ui.components.DownloadBadge
import com.cyrora.prism.ui.components.EmptyHint
import com.cyrora.prism.ui.components.HatchedStatusRow
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.LocalUndo
import com.cyrora.prism.ui.components.SectionLabel
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.TintButton
import com.cyrora.prism.ui.components.WithAiTag
import com.cyrora.prism.ui.components.YouTubeState
import com.cyrora.prism.ui.components.topInsets
import com.cyrora.prism.ui.components.youTubeState

/** Episode detail: cover and numeral hero, metadata, play / queue / download,
 *  the YouTube and SponsorBlock status, the AI summary, chapters and skipped
 *  segments, and the show notes. */
@Composable
fun EpisodeScreen(nav: PrismNav, model: EpisodeViewModel = hiltViewModel()) {
    // The player connection supplies nowPlaying and state, which decide below whether this
    // screen's episode is the loaded one and which play label to show.
    val connection = LocalPlayer.current
    val withShow by model.episode.collectAsStateWithLifecycle()
    val chapters by model.chapters.collectAsStateWithLifecycle()
    val segs by model.segments.collectAsStateWithLifecycle()
    val segmentsCheckedAt by model.segmentsCheckedAt.collectAsStateWithLifecycle()
    val settings by model.settingsNow.collectAsStateWithLifecycle()
    val ytState by model.showMatching.collectAsStateWithLifecycle()
    val finding by model.finding.collectAsStateWithLifecycle()
    val inQueue by model.inQueue.collectAsStateWithLifecycle()
    val waiting by model.waiting.collectAsStateWithLifecycle()
    val storedPalette by model.palette.collectAsStateWithLifecycle()
    val checkingSegments by model.checkingSegments.collectAsStateWithLifecycle()
    val undo = LocalUndo.current
    val defaultSpeed by model.defaultSpeed.collectAsStateWithLifecycle()
    val nowPlaying by connection.nowPlaying.collectAsStateWithLifecycle()
    val playback by connection.state.collectAsStateWithLifecycle()
    val navBottom = LocalChromeInset.current
    val videoSearch by model.videoSearch.collectAsStateWithLifecycle()
    // Whether the video picker is open; survives rotation.
    var showPicker by rememberSaveable { mutableStateOf(false) }

    // withShow is a delegated property, so Kotlin cannot smart-cast it. Copying it into a local
    // lets the null check narrow the type for the rest of the function.
    val full = withShow
    // Until the episode row is loaded, only a back button and a loading hint are drawn. The early
    // return keeps the code below from ever seeing a null episode.
    if (full == null) {
        SpectrumGround(Modifier.fillMaxSize()) {
            Column(Modifier.topInsets().padding(horizontal = 20.dp)) {
                Spacer(Modifier.height(8.dp))
                // The action is remembered with nav as its key, so the same instance is reused
                // across recompositions until nav changes.
                IconTapTarget(PrismIcon.ArrowBack, "Back", remember(nav) { BackNavActionSecond(nav) }, Modifier)
                EmptyHint("Loading…", "")
            }
        }
        return
    }
    val episode = full.episode
    val show = full.show
    // A palette stored by the model wins. Otherwise the show's own palette is used, and its accent
    // tints the whole screen.
    val palette = storedPalette ?: show.palette
    val accent = Color(palette.accent)
    // This is true only when the player's current episode has this id. A null nowPlaying makes it
    // false, so taps start a fresh play instead of seeking.
    val isThis = nowPlaying?.episode?.id == episode.id
    // A per-show speed override replaces the default speed, and it feeds the "at speed" length in
    // the metadata line.
    val speed = show.speedOverride ?: defaultSpeed
    // Restarts this episode at its current position when it is the one playing.
    val playThis = { if (isThis) connection.play(episode.id, playback.positionMs) }

    SpectrumGround(Modifier.fillMaxSize(), palette) {
        Column(
            Modifier
                .fillMaxSize()
                .topInsets()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, bottom = navBottom),
        ) {
            Spacer(Modifier.height(8.dp))
            IconTapTarget(PrismIcon.ArrowBack, "Back", remember(nav) { BackNavAction(nav) }, Modifier)

            // ── Hero ── tilted cover chip on the accent shadow, and the episode numeral.
            Box(Modifier.fillMaxWidth().height(150.dp)) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .size(118.dp)
                        .graphicsLayer { rotationZ = -4f }
                        .shadow(24.dp, RoundedCornerShape(12.dp), ambientColor = accent, spotColor = accent)
                        .bouncyClickable(show.title, shape = RoundedCornerShape(12.dp)) {
                            nav.show(show.id)
                        },
                ) {
                    Cover(
                        episode.artUrl ?: show.artUrl,
                        show.title,
                        palette,
                        Modifier.fillMaxSize(),
                        12.dp,
                    )
                }
                // The numeral text is scaled by Fmt.numeralScale applied to the same numeral, so
                // the 92sp base shrinks for longer numerals.
                StrokeNumeral(
                    Fmt.numeral(episode),
                    PrismType.display(
                        92.sp * Fmt.numeralScale(Fmt.numeral(episode)), // long numerals shrink to fit
                        0.86f,
                    ),
                    accent,
                    Modifier
                        .align(Alignment.BottomStart)
                        .staggeredEntrance(0),
                    2.dp,
                )
            }

            Spacer(Modifier.height(18.dp))

            // ── Meta ── the label row also names where the episode plays from.
            PrismText(
                show.title + " · " + (if (full.playsFromYouTube) "YouTube" else "RSS"),
                PrismType.label(12.sp, tracking = 0.2f),
                color = accent,
                modifier = Modifier.bouncyClickable(show.title) { nav.show(show.id) },
                uppercase = true,
            )
            Spacer(Modifier.height(6.dp))
            PrismText(episode.title, PrismType.display(30.sp, 1f, -0.03f), maxLines = 4)
            Spacer(Modifier.height(10.dp))
            // Null and blank parts are dropped before joining, so a missing age or duration never
            // leaves an empty " · " gap. For example, at 1x with a blank age only the duration
            // remains.
            val metaParts = listOf(
                Fmt.age(episode.publishedAt),
                Fmt.duration(episode.durationSec),
                // Length at the effective speed — skipped at 1x or when there's
                // no duration to scale.
                if (speed != 1f && episode.durationSec > 0)
                    Fmt.duration(Fmt.atSpeed(episode.durationSec, speed)) + " at ${Fmt.speed(speed)}"
                else null,
            ).filterNotNull().filter { it.isNotBlank() }
            PrismText(
                metaParts.joinToString(" · "),
                PrismType.label(12.sp, FontWeight.W500, 0.1f),
                color = PrismColors.text50,
                uppercase = true,
            )

            Spacer(Modifier.height(22.dp))

            // ── Play, queue and download ──
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Pause is shown only when this episode is loaded and actually playing. A loaded
                // but paused episode falls through to Resume or Play.
                val playingThis = isThis && playback.isPlaying
                // The order of the checks matters. Preparing or buffering this episode shows
                // "Starting…" even while isPlaying is set. Resume needs a saved position above
                // zero on an episode not yet marked played.
                val label = when {
                    isThis && (playback.preparing || playback.isBuffering) -> "Starting…"
                    playingThis -> "Pause"
                    episode.positionSec > 0 && !episode.played -> "Resume"
                    else -> "Play"
                }
                // When this episode is loaded, the tap toggles play and pause. Otherwise it calls
                // play with only the id and no offset.
                val tapPlay = { if (isThis) connection.togglePlay() else connection.play(episode.id) }
                AccentButton(label, accent, tapPlay,
                    Modifier.weight(1f),
                    if (playingThis) PrismIcon.Pause else PrismIcon.PlayArrow)
                // While waiting is non-null and the episode is not queued, the queue slot becomes
                // a Waiting button. Its addNow callback hands each message and its undo action to
                // the screen's undo host.
                if (waiting != null && !inQueue) {
                    TintButton("Waiting", accent,
                        onClick = { model.addNow { m, onUndo -> undo.show(m, onUndo) } },
                        icon = PrismIcon.Hourglass, active = true)
                } else {
                    TintButton(if (inQueue) "Queued" else "Queue", accent,
                        onClick = { model.toggleQueue() },
                        icon = if (inQueue) PrismIcon.Check else PrismIcon.PlaylistAdd,
                        active = inQueue)
                }
                // Only states 1 and 2 give the button a text label, and state 3 switches to the
                // done icon and active styling. Any other value leaves the label empty.
                val dlState = episode.downloadState
                val pressed = dlState == 1 || dlState == 2
                val dlLabel = when {
                    !pressed -> ""
                    // The byte count replaces the ellipsis as soon as any bytes have arrived, so a
                    // started download shows "…" until its first data lands.
                    episode.downloadedBytes > 0L -> Fmt.bytes(episode.downloadedBytes)
                    else -> "…"
                }
                TintButton(
                    dlLabel, accent,
                    onClick = { model.download() },
                    icon = if (dlState == 3) PrismIcon.DownloadDone else PrismIcon.Download,
                    active = dlState == 3,
                    iconContent = {
                        DownloadBadge(episode, PrismColors.text86, accent)
                    },
                )
            }
            // The fixed 44dp height with top padding keeps a full-size tap area while pushing the
            // text down to sit under the buttons.
            PrismText(
                if (episode.played) "Mark unplayed" else "Mark played",
                PrismType.sectionLabel,
                color = PrismColors.text50,
                modifier = Modifier
                    .height(44.dp)
                    .bouncyClickable("Toggle played") { model.setPlayed(!episode.played) }
                    .padding(top = 16.dp),
                uppercase = true,
            )

            Spacer(Modifier.height(12.dp))

            // ── YouTube source and SponsorBlock status ──
            val ytStatus = show.youTubeState(ytState)
            // Callbacks that only touch the model are remembered with the model as their key, so
            // they keep the same identity across recompositions. The podcast-audio, pick-video and
            // auto-match paths all receive playThis, which restarts playback only if this episode
            // is loaded.
            EpisodeSourceRow(
                data = full,
                state = ytStatus,
                segments = segs,
                skippableSec = segs.skippableSec(settings),
                finding = finding,
                accent = accent,
                onCheck = remember(model) { CheckYouTubeAction(model) },
                onFind = remember(model) { FindOnYouTubeAction(model) },
                onUseYouTube = remember(model) { UseYouTubeAction(model) },
                onShowPage = { nav.show(show.id) },
                onPodcastAudio = { model.usePodcastAudio(playThis) },
                onPickVideo = { showPicker = true; model.openVideoPicker() },
                onAutoMatch = { model.resetOverride(playThis) },
                checkingSegments = checkingSegments,
                segmentsCheckedAt = segmentsCheckedAt,
                onCheckSegments = { model.checkSegments(UndoInfoAction(undo)) },
            )

            // ── AI summary, once there is one or one is being written ──
            val summary by model.summary.collectAsStateWithLifecycle()
            // The card appears when a summary exists or one is being written, so the card itself
            // gets both the null summary and the busy flag.
            val summarizing by model.writingSummary.collectAsStateWithLifecycle()
            if (summary != null || summarizing) {
                Spacer(Modifier.height(16.dp))
                AiSummaryCard(summary, summarizing, accent)
            }

            // ── Chapters + skipped segments, one time-ordered list ──
            // sortedWith is stable and chapters come first in the concatenation, so a chapter and a
            // segment with the same start list the chapter first.
            val timeline = (chapters + segs).sortedWith(StartSecComparator())
            // With no chapters but some segments, the heading falls back to "Chapters" and the
            // count reads "· 0".
            if (timeline.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                // Only the first chapter's flags pick the heading, and the ai flag is checked
                // before auto.
                val heading = when {
                    chapters.firstOrNull()?.ai == true -> "AI chapters"
                    chapters.firstOrNull()?.auto == true -> "Auto chapters"
                    else -> "Chapters"
                }
                // For example, 3 chapters and 2 segments give the trailing text "· 3 · 2
                // segments". The segment part is dropped when there are none.
                WithAiTag(chapters.firstOrNull()?.ai == true) {
                    SectionLabel(
                        heading,
                        trailing = "· ${chapters.size}" +
                            (if (segs.isNotEmpty()) " · ${segs.size} segments" else ""),
                    )
                }
                Spacer(Modifier.height(10.dp))
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The index runs over the merged list, so entrance staggering follows time
                    // order across chapters and segments alike.
                    timeline.forEachIndexed { i, item ->
                        when (item) {
                            is Chapter -> ChapterRow(item, accent,
                                Modifier.staggeredEntrance(i)) {
                                // Chapter starts are whole seconds multiplied into milliseconds. A
                                // loaded episode seeks, and any other episode starts playing at
                                // that point.
                                if (isThis) connection.seekTo(item.startSec * 1000L)
                                else connection.play(episode.id, item.startSec * 1000L)
                            }
                            is SegmentEntity -> {
                                // The skip setting is looked up per segment category, so two
                                // segments on the same row can show different pills.
                                val action = settings.actionFor(item.category)
                                SegmentRow(item, accent, action,
                                    Modifier.staggeredEntrance(i)) {
                                    // Segment starts can be fractional. The product is truncated,
                                    // so 12.3456 s becomes 12345 ms.
                                    val ms = (item.startSec * 1000).toLong()
                                    if (isThis) connection.seekTo(ms) else connection.play(episode.id, ms)
                                }
                            }
                        }
                    }
                }
            }

            // ── Show notes ──
            if (episode.showNotesHtml.isNotBlank()) {
                Spacer(Modifier.height(24.dp))
                SectionLabel("Show notes")
                Spacer(Modifier.height(10.dp))
                // The duration in milliseconds is passed with the notes so that withTimestamps can
                // work with the episode length. Unlike the timeline rows, a loaded episode here
                // goes through playAt rather than seekTo.
                ShowNotes(episode.showNotesHtml,
                    accent = accent,
                    durationMs = episode.durationSec * 1000L,
                ) { ms ->
                    // Timestamps in the notes move the player.
                    if (isThis) connection.playAt(ms) else connection.play(episode.id, ms)
                }
            }

            // Bottom breathing room under the last section, on top of the navBottom padding
            // applied to the column.
            Spacer(Modifier.height(24.dp))
        }

        // Picker for choosing the YouTube video by hand.
        VideoPicker(
            showPicker,
            full,
            videoSearch,
            remember(model) { SetVideoQueryAction(model) },
            { model.searchVideos { showPicker = false; playThis() } },
            { v -> showPicker = false; model.pickVideo(v.id, playThis) },
            { showPicker = false },
        )
    }
}

/**
 * A chapter row with its clock time in a fixed 64dp column, so the titles line up down the list.
 * Tapping anywhere on the row calls onClick.
 */
@Composable
private fun ChapterRow(c: Chapter, accent: Color, modifier: Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    Row(
        modifier
            .fillMaxWidth()
            .height(44.dp) // the whole row is the tap target
            .bouncyClickable(c.title, pressedScale = 0.98f, shape = shape, onClick = onClick)
            .background(PrismColors.white.copy(alpha = 0.045f), shape)
            .border(1.dp, PrismColors.hairlineFaint, shape)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The start time is formatted from milliseconds and tinted with the accent.
        PrismText(
            Fmt.clock(c.startSec * 1000L),
            PrismType.label(12.sp, tracking = 0.04f),
            color = accent, modifier = Modifier.width(64.dp),
        )
        PrismText(c.title, PrismType.body(15.sp, FontWeight.W700), modifier = Modifier.weight(1f))
    }
}

/**
 * Shows exactly one status row for the YouTube match and SponsorBlock, taking the first branch
 * whose condition holds. Below it, when a video is matched or the show's channel was found, it
 * adds a row of manual override links.
 */
@Composable
private fun EpisodeSourceRow(
    data: EpisodeWithShow,
    state: YouTubeState,
    segments: List<SegmentEntity>,
    skippableSec: Int,
    finding: Boolean,
    accent: Color,
    onCheck: () -> Unit,
    onFind: () -> Unit,
    onUseYouTube: () -> Unit,
    onShowPage: () -> Unit,
    onPodcastAudio: () -> Unit,
    onPickVideo: () -> Unit,
    onAutoMatch: () -> Unit,
    checkingSegments: Boolean = false,
    segmentsCheckedAt: Long? = null,
    onCheckSegments: () -> Unit = {},
) {
    val episode = data.episode
    val show = data.show
    when {
        // The show-level states are checked first, so an unchecked, still-checking or channel-less
        // show never reaches the per-episode branches, even while a search runs.
        state == YouTubeState.UNCHECKED -> HatchedStatusRow(
            "YouTube not checked", accent,
            detail = "See if SponsorBlock skipping is available for this show.",
            action = "Check YouTube", onAction = onCheck,
        )
        state == YouTubeState.CHECKING -> HatchedStatusRow(
            "Checking YouTube…", accent,
            detail = "Matching episodes to uploads.", busy = true,
        )
        state == YouTubeState.NOT_FOUND -> HatchedStatusRow(
            "No YouTube channel for this show", accent,
            detail = "Plays from RSS. You can add the channel on the show page.",
            action = "Show page", onAction = onShowPage,
        )
        // An active search takes priority over every per-episode state, and the override row below
        // is hidden at the same time.
        finding -> HatchedStatusRow("Searching YouTube…", accent, busy = true)
        // No video together with the lock flag means the listener chose podcast audio. This case
        // has no action because the override row offers Auto-match.
        episode.youtubeVideoId == null && episode.youtubeLocked -> HatchedStatusRow(
            "Plays podcast audio", accent,
            detail = "Your choice. Automatic matching leaves this episode alone.",
        )
        episode.youtubeVideoId == null -> HatchedStatusRow(
            "Not on YouTube · plays from RSS", accent,
            detail = when {
                // A checked-at time of zero or less means this episode was never matched, so no
                // "ago" text is built from it.
                episode.youtubeCheckedAt <= 0L -> "This episode hasn't been matched to an upload."
                Fmt.isNew(episode.publishedAt) ->
                    "Checked ${Fmt.ago(episode.youtubeCheckedAt)}. New episodes can take a few hours to reach YouTube."
                else -> "No matching upload found (checked ${Fmt.ago(episode.youtubeCheckedAt)})."
            },
            action = "Find on YouTube", onAction = onFind,
        )
        // The source preference is compared with the exact string "YOUTUBE". Any other value,
        // including differently cased text, counts as RSS.
        show.sourcePref != "YOUTUBE" -> HatchedStatusRow(
            "On YouTube · this show plays from RSS", accent,
            detail = "Switch the show to YouTube to get SponsorBlock.",
            action = "Use YouTube", onAction = onUseYouTube,
        )
        // A matched video on a YouTube-sourced show still shows no segment count when SponsorBlock
        // is switched off for the show.
        !show.sponsorBlockEnabled -> HatchedStatusRow(
            "YouTube · SponsorBlock off for this show", accent,
            icon = PrismIcon.FastForward,
        )
        // Without segments, the row names the last check and offers "Check again" unless a check
        // is running. The final branch pluralises the count, giving "1 segment" or "3 segments",
        // and adds the skipped time only when skippableSec is above zero.
        segments.isEmpty() -> {
            // The "Checked … ago." prefix appears only when a check time is known, and otherwise
            // the detail starts with the explanation.
            val checked = segmentsCheckedAt?.let { "Checked ${Fmt.ago(it)}. " } ?: ""
            HatchedStatusRow(
                if (checkingSegments) "Asking SponsorBlock…" else "YouTube · no SponsorBlock segments yet",
                accent,
                detail = checked + (if (Fmt.isNew(episode.publishedAt))
                    "New uploads usually get segments within a few days."
                else "Nobody has submitted segments for this upload."),
                icon = PrismIcon.FastForward,
                busy = checkingSegments,
                action = if (checkingSegments) null else "Check again",
                onAction = onCheckSegments,
            )
        }
        else -> HatchedStatusRow(
            "SponsorBlock · ${segments.size} segment" + (if (segments.size == 1) "" else "s") +
                (if (skippableSec > 0) " · ${Fmt.saved(skippableSec * 1000L)} skipped" else ""),
            accent,
            detail = "Plays from YouTube.",
            icon = PrismIcon.FastForward,
        )
    }
    // Manual overrides for the YouTube match.
    if (!finding && (state == YouTubeState.FOUND || episode.youtubeVideoId != null)) {
        // The override row is built when no search is running and either the show's channel was
        // found or this episode already has a video.
        Row(
            Modifier.padding(top = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            // The prompt covers all four combinations of having a video and being locked, and each
            // combination gets a different wording.
            PrismText(
                when {
                    episode.youtubeVideoId != null && episode.youtubeLocked -> "Your pick · wrong?"
                    episode.youtubeVideoId != null -> "Wrong video?"
                    episode.youtubeLocked -> "Changed your mind?"
                    else -> "Know the video?"
                },
                PrismType.label(11.sp, FontWeight.W500, 0.08f),
                modifier = Modifier.padding(top = 16.dp),
                color = PrismColors.text42,
                uppercase = true,
            )
            // Podcast audio is offered only while a video is attached, since without one the
            // episode already plays the feed audio.
            if (episode.youtubeVideoId != null) {
                TextAction("Podcast audio", accent, onPodcastAudio)
            }
            TextAction(if (episode.youtubeVideoId != null) "Pick another" else "Pick a video", accent, onPickVideo)
            // Auto-match appears only for the locked, video-less case, which is the state the
            // podcast-audio choice leaves behind.
            if (episode.youtubeLocked && episode.youtubeVideoId == null) {
                TextAction("Auto-match", accent, onAutoMatch)
            }
        }
    }
}

/**
 * An accent text link with the same 44dp tap height and 16dp top padding as the Mark played label,
 * so the links line up with the prompt text beside them.
 */
@Composable
private fun TextAction(text: String, accent: Color, onClick: () -> Unit) {
    PrismText(
        text,
        PrismType.label(11.sp, tracking = 0.12f),
        modifier = Modifier
            .height(44.dp)
            .bouncyClickable(text, onClick = onClick)
            .padding(top = 16.dp),
        color = accent,
        uppercase = true,
    )
}

/** A skipped segment on the timeline: start time, category and length, and
 *  what the player does with it. */
@Composable
private fun SegmentRow(s: SegmentEntity, accent: Color, action: SegmentAction,
                       modifier: Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(10.dp)
    // The readable name comes from segmentLabel and is used both as the row text and as the click
    // label.
    val label = segmentLabel(s.category)
    Row(
        modifier
            .fillMaxWidth()
            .height(44.dp) // the whole row is the tap target
            .bouncyClickable(label, pressedScale = 0.98f, shape = shape, onClick = onClick)
            .background(Color(8, 9, 12).copy(alpha = 0.55f), shape)
            .hatch(
                PrismColors.white.copy(alpha = 0.11f),
            )
            .border(1.dp, PrismColors.hatchRowBorder, shape)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The start time is drawn in a faded accent so segment rows read as secondary to chapter
        // rows.
        PrismText(
            Fmt.clock((s.startSec * 1000).toLong()),
            PrismType.label(12.sp, tracking = 0.04f),
            color = accent.copy(alpha = 0.6f), modifier = Modifier.width(64.dp),
        )
        // The length is the end minus the start, shown as a clock. For example, 60.0 s to 90.5 s
        // gives 30500 ms.
        PrismText(
            label + " · " + Fmt.clock(((s.endSec - s.startSec) * 1000).toLong()),
            PrismType.body(15.sp, FontWeight.W700), color = PrismColors.text50,
            modifier = Modifier.weight(1f),
        )
        // Only segments the player skips get the setting's name; the rest are just marked.
        val pill = when {
            // The stored segment action is checked before the user's setting. A "skip" segment
            // with the ASK setting shows "Ask", and with any setting other than SKIP or ASK it
            // shows "Marked".
            s.action != "skip" -> "Marked"
            action == SegmentAction.SKIP -> "Skipped"
            action == SegmentAction.ASK -> "Ask"
            else -> "Marked"
        }
        PrismText(
            pill,
            PrismType.label(11.sp, tracking = 0.14f),
            color = PrismColors.text62,
            uppercase = true,
        )
    }
}

/**
 * Show notes as rich text: links styled, embedded images and iframes stripped,
 * timestamps seek the player. Collapsed to five lines until expanded.
 */
@Composable
private fun ShowNotes(
    raw: String, accent: Color, durationMs: Long,
    onSeek: (Long) -> Unit,
) {
    // The expanded state is saveable, so the notes stay open across rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    // The annotated string is memoized, and its timestamp handler reads this updated state. That
    // way it always calls the latest onSeek, whose isThis check may have changed since the text
    // was built.
    val seek by rememberUpdatedState(onSeek)
    // The string is rebuilt only when the HTML, accent or duration changes. The regex removes
    // opening img and iframe tags, including self-closing ones, before the HTML is parsed.
    val notes = remember(raw, accent, durationMs) {
        AnnotatedString.fromHtml(
            raw.replace(Regex("<(img|iframe)[^>]*>"), ""),
            TextLinkStyles(
                SpanStyle(
                    color = PrismColors.text,
                    background = Color.Transparent,
                    textDecoration = TextDecoration.Underline,
                ),
            ),
        ).withTimestamps(accent, durationMs) { ms -> seek(ms) }
    }
    // Only LinkAnnotation.Url entries are counted, so annotations of any other kind in the text do
    // not add to the link total.
    val linkCount = remember(notes) {
        notes.getLinkAnnotations(0, notes.length).count { it.item is LinkAnnotation.Url }
    }
    // animateContentSize animates the height change when maxLines switches between five and
    // unlimited.
    Column(Modifier.animateContentSize()) {
        Text(
            notes,
            color = PrismColors.text78,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (open) Int.MAX_VALUE else 5,
            style = PrismType.body(15.sp, FontWeight.W500).copy(lineHeight = 22.sp),
        )
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The link count and its icon are hidden entirely when the notes contain no URL links.
            if (linkCount > 0) {
                PrismIconImage(PrismIcon.Link, null, tint = accent, size = 18.dp)
                Spacer(Modifier.width(6.dp))
                PrismText("$linkCount links", PrismType.sectionLabel, color = accent, uppercase = true)
                Spacer(Modifier.width(18.dp))
            }
            // One label toggles both ways. Its click label stays "Read more" while the visible
            // text switches between "Read more" and "Show less".
            PrismText(
                if (open) "Show less" else "Read more",
                PrismType.sectionLabel,
                color = PrismColors.text62,
                modifier = Modifier
                    .height(44.dp)
                    .bouncyClickable("Read more") { open = !open }
                    .padding(top = 14.dp),
                uppercase = true,
            )
        }
    }
}
