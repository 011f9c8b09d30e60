/*
 * Draws the player sheet and its four pages from the player's now-playing, state and skip flows,
 * all read through LocalPlayer. NowPlayingScreen owns the shared pieces (the pager, the
 * sponsorOpen flag and the header's drag offset) and passes them down to PlayerPage and SkipRow,
 * which set or read them. The sheet's place comes from PlayerSheet.fraction: 0 draws it fully
 * open, and 1 pushes it down by its whole height, since both the translation and the scrim's fade
 * are computed from it. Drags, the back gesture and the scrim act on that fraction or call
 * nav.closePlayer. Small animations are Animatables that rest at a value and are driven from
 * coroutines launched in remembered scopes.
 */
package com.cyrora.prism.ui.nowplaying

import androidx.activity.compose.BackHandler
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.Chapter
import com.cyrora.prism.designsystem.component.IconTapTarget
import com.cyrora.prism.designsystem.component.LoadingDots
import com.cyrora.prism.designsystem.component.PlayPauseIcon
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.navigation.PlayerSheet
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.NowPlaying
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.playback.PlayerUiState
import com.cyrora.prism.playback.SkipState
import com.cyrora.prism.playback.segmentLabel
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.aiSpans
import com.cyrora.prism.ui.components.Cover
import com.cyrora.prism.ui.components.HatchedStatusRow
import com.cyrora.prism.ui.components.JumpUndoSlot
import com.cyrora.prism.ui.components.LocalUndo
import com.cyrora.prism.ui.components.SpectrumGround
import com.cyrora.prism.ui.components.WaveformScrubber
import com.cyrora.prism.ui.components.rememberEpisodePeaks
import com.cyrora.prism.ui.components.rememberTranscriptSnippets
import com.cyrora.prism.ui.components.topInsets
import com.cyrora.prism.ui.spans
import com.cyrora.prism.ui.transcript.TranscriptScreen
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** The pager's pages, in order: the player, the transcript, the chapters and the notes. */
private val Pages = listOf("Player", "Transcript", "Chapters", "Notes")

/**
 * The player sheet: a pager of the player, transcript, chapters and notes pages over a scrim, moved
 * by [sheet]. Dragging the header or the back gesture moves it down; a tap on the scrim closes it.
 * [page] is the page it opens on.
 */
@Composable
fun NowPlayingScreen(nav: PrismNav, page: Int, sheet: PlayerSheet) {
    val player = LocalPlayer.current
    // With nothing playing, the sheet composes nothing and returns before any of the state below
    // is remembered.
    val np = player.nowPlaying.collectAsStateWithLifecycle().value ?: return
    val state by player.state.collectAsStateWithLifecycle()
    val skips by player.skips.collectAsStateWithLifecycle()
    val motion = LocalPrismMotion.current
    val scope = rememberCoroutineScope()
    // initialPage is read only when the pager state is first created, so a later change to page
    // does not move an open pager; the lambda gives the page count of 4.
    val pager = rememberPagerState(initialPage = page) { Pages.size }
    // Shared with SkipRow (which sets it) and SponsorSheet (which clears it); while it is true,
    // both back handlers below are disabled, so neither takes the back event.
    val sponsorOpen = remember { mutableStateOf(false) }
    // The drag distance of the header, in px, while the sheet follows the finger.
    val pull = remember { Animatable(0f) }

    // The position ticker runs only while the player is showing.
    DisposableEffect(player) {
        // Keyed on player, so a new player instance is told about visibility again, and onDispose
        // always pairs the earlier true with false.
        player.setUiVisible(true)
        onDispose { player.setUiVisible(false) }
    }
    // The flying cover has a place to land only while the player page is showing.
    LaunchedEffect(pager) { snapshotFlow { pager.currentPage == 0 }.collect(CoverOnPageSetter(sheet)) }
    // Back from another page returns to the player page first.
    BackHandler(enabled = pager.currentPage != 0 && !sponsorOpen.value) {
        // BackHandler's callback is not a suspend function, so the page scroll runs in a launched
        // coroutine.
        scope.launch { ScrollToFirstPage(pager)() }
    }
    // The back gesture pulls the sheet down a little as it progresses; a finished gesture closes
    // the player and a cancelled one springs it back open.
    PredictiveBackHandler(enabled = pager.currentPage == 0 && !sponsorOpen.value) { progress ->
        try {
            // The progress flow completes normally only when the gesture is committed, so
            // closePlayer runs only after a finished gesture.
            progress.collect(BackProgressSnapper(sheet))
            nav.closePlayer()
        } catch (e: CancellationException) {
            // A cancelled gesture reaches here as CancellationException; the sheet is released
            // with zero velocity before the exception is rethrown, so the coroutine's cancellation
            // still propagates.
            sheet.release(0f)
            throw e
        }
    }

    // The scrim is the first child and the sheet the second, so the sheet draws above the scrim
    // and receives pointer events before it.
    Box(Modifier.fillMaxSize()) {
        // The scrim over the screen below fades as the sheet goes down. It closes the player on a
        // tap and keeps drags from reaching the screen below.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = 1f - sheet.fraction }
                .background(Color.Black.copy(alpha = 0.6f))
                .pointerInput(Unit, CloseOnTapHandler(nav::closePlayer))
                .pointerInput(Unit, DragConsumeHandler),
        )
        // The height stored here turns drag pixels into a fraction; the translation is fraction
        // times height, so at a height of 2000 px and fraction 0.25 the sheet sits 500 px down.
        // Both are read inside layer blocks, so a moving sheet redraws without recomposing.
        Box(
            Modifier
                .fillMaxSize()
                .onSizeChanged { sheet.height = it.height.toFloat() }
                .graphicsLayer { translationY = sheet.fraction * size.height }
                // Taps on the sheet itself never reach the scrim.
                .pointerInput(Unit, SheetBodyTapHandler),
        ) {
            SpectrumGround(Modifier.fillMaxSize(), np.palette) {
                Column(Modifier.fillMaxSize().topInsets()) {
                    // The header: close, and the page tabs. Dragging it moves the sheet.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .draggable(
                                state = rememberDraggableState { d ->
                                    scope.launch {
                                        // onDelta is not a suspend function, so the Animatable
                                        // work is launched; pull starts from the sheet's current
                                        // offset, set in onDragStarted, so a drag picks up
                                        // wherever the sheet already is.
                                        nudgePull(pull, d)
                                        // The pixel offset becomes a fraction, so a pull of 300 px
                                        // on a 2000 px sheet gives 0.15; before the first layout
                                        // the height is 0, and the guard snaps to 0 rather than
                                        // dividing by zero.
                                        sheet.snapTo(if (sheet.height > 0f) pull.value / sheet.height else 0f)
                                    }
                                },
                                orientation = Orientation.Vertical,
                                onDragStarted = { pull.snapTo(sheet.fraction * sheet.height) },
                                onDragStopped = { v -> sheet.release(v) },
                            )
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The close button and a tap on the scrim both call the same
                        // nav.closePlayer.
                        IconTapTarget(PrismIcon.KeyboardArrowDown, "Close player", nav::closePlayer)
                        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Center) {
                            // A tab is selected when its index equals the pager's current page, so
                            // swiping the pager also moves the highlight.
                            Pages.forEachIndexed { i, label ->
                                PageTab(label, pager.currentPage == i) {
                                    // Each tap launches its own scroll on the screen's scope,
                                    // using the same motion values as the transcript button on the
                                    // player page.
                                    scope.launch { ScrollToPageWithTravel(pager, i, motion)() }
                                }
                            }
                        }
                        // A fixed space opposite the close button, so the weighted tab row is
                        // centred between matching gaps.
                        Spacer(Modifier.width(44.dp))
                    }
                    // The pager takes all the height left under the header; pages other than 0, 1
                    // and 2 fall to the notes page.
                    HorizontalPager(pager, Modifier.weight(1f)) { p ->
                        when (p) {
                            // The player page gets the pager and sponsorOpen so its transcript
                            // button can scroll the pager and its SponsorBlock row can open the
                            // sponsor sheet.
                            0 -> PlayerPage(np, state, skips, sheet, pager, sponsorOpen)
                            1 -> TranscriptScreen(nav)
                            2 -> ChaptersPage()
                            else -> NotesPage()
                        }
                    }
                }
                // Composed after the Column inside SpectrumGround, so it draws above the pager; it
                // is always composed and shown or hidden through open, and onSettings closes it
                // before navigating.
                SponsorSheet(
                    open = sponsorOpen.value,
                    episode = np.episode,
                    show = np.show,
                    skips = skips,
                    positionMs = state.positionMs,
                    durationMs = state.durationMs,
                    onClose = { sponsorOpen.value = false },
                    onSettings = { sponsorOpen.value = false; nav.settings() },
                )
            }
        }
    }
}

@Composable
private fun PageTab(label: String, selected: Boolean, onClick: () -> Unit) {
    // The selected tab takes the accent colour, and the others the 50 percent text colour.
    val spectrum = LocalSpectrum.current
    PrismText(
        label,
        PrismType.label(11.sp, tracking = 0.12f),
        Modifier
            .height(44.dp)
            .bouncyClickable(label, shape = RoundedCornerShape(10.dp), onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 15.dp),
        color = if (selected) spectrum.accent.value else PrismColors.text50,
        uppercase = true,
    )
}

/** Page 0: the cover, the titles, the SponsorBlock row, the scrubber and the controls. */
@Composable
private fun PlayerPage(
    np: NowPlaying,
    state: PlayerUiState,
    skips: SkipState,
    sheet: PlayerSheet,
    pager: PagerState,
    sponsorOpen: MutableState<Boolean>,
) {
    // The page reads the player directly for chapters and actions, while position, duration and
    // skips arrive as parameters from the screen.
    val player = LocalPlayer.current
    val spectrum = LocalSpectrum.current
    val motion = LocalPrismMotion.current
    val undo = LocalUndo.current
    val scope = rememberCoroutineScope()
    val chapters by player.chapters.collectAsStateWithLifecycle()
    val episode = np.episode
    // Every fraction below divides by this duration, so each one checks that it is above 0 first.
    val durationMs = state.durationMs
    // The cover grows in as the sheet opens.
    val grow = remember { Animatable(0.92f) }
    // Runs once each time this page enters composition, starting from the 0.92 scale.
    LaunchedEffect(Unit) { GrowAnimator(grow, motion)() }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
    ) {
        Spacer(Modifier.height(8.dp))
        // Episode art comes first and show art is the fallback; the bounds are in root space,
        // which includes the sheet's translation, so they are moved back by fraction times height,
        // and with the sheet 500 px down a cover whose root top is 700 px is stored at 200 px.
        Cover(
            episode.artUrl ?: np.show.artUrl,
            np.show.title,
            np.palette,
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                // Where the cover sits in the sheet's own space, so the flying cover can land on it.
                .onGloballyPositioned { c -> sheet.playerCover = c.boundsInRoot().translate(0f, -sheet.fraction * sheet.height) }
                .graphicsLayer {
                    // Scale is applied in the layer, so the grow animation does not change the
                    // layout of the rows below.
                    scaleX = grow.value; scaleY = grow.value
                    // Hidden while the flying cover stands in for it.
                    alpha = 1f - sheet.flyAlpha
                },
            radius = 12.dp,
        )
        Spacer(Modifier.height(20.dp))
        PrismText(np.show.title, PrismType.label(12.sp, tracking = 0.2f), color = spectrum.accent.value, uppercase = true)
        Spacer(Modifier.height(6.dp))
        PrismText(episode.title, PrismType.title(22.sp), maxLines = 2)
        Spacer(Modifier.height(6.dp))
        // The jump-undo pill takes the place of the chapter line for a while after a jump.
        JumpUndoSlot(Modifier.height(44.dp)) {
            // The chapter title is shown as written, and the age and duration fallback only is
            // shown in uppercase.
            val chapter = chapterAt(chapters, state.positionMs)
            PrismText(
                chapter?.title ?: (Fmt.age(episode.publishedAt) + " · " + Fmt.duration(episode.durationSec)),
                PrismType.meta,
                Modifier.fillMaxWidth(),
                color = PrismColors.text62,
                uppercase = chapter == null,
            )
        }
        Spacer(Modifier.height(8.dp))
        SkipRow(skips, sponsorOpen)
        Spacer(Modifier.height(14.dp))

        // Both are remembered per episode id and duration, so a new episode or a newly known
        // duration loads them again.
        val peaks = rememberEpisodePeaks(player, episode.id, durationMs, state.genericWaveform)
        val snippets = rememberTranscriptSnippets(player, episode.id, durationMs)
        // A chapter starting at 90 s in an 1,800,000 ms episode becomes 90,000 / 1,800,000 = 0.05
        // on the bar; a seek to fraction 0.5 of that episode calls seekTo(900000). Chapter marks
        // are empty when the setting is off or the duration is still 0.
        WaveformScrubber(
            peaks = peaks,
            position = { if (durationMs > 0) state.positionMs.toFloat() / durationMs else 0f },
            accent = remember(spectrum) { AccentColorProvider(spectrum) },
            chapterFractions = if (state.chapterMarks && durationMs > 0) chapters.map { it.startSec * 1000f / durationMs } else emptyList(),
            onSeek = { f -> player.seekTo((f * durationMs).toLong()) },
            segments = { skips.spans(durationMs) },
            segmentColor = remember(spectrum) { SecondaryAccentColorProvider(spectrum) },
            outlined = { skips.aiSpans(durationMs) },
            durationMs = durationMs,
            chapterAt = { f -> chapterAt(chapters, (f * durationMs).toLong())?.title },
            snippetAt = snippets,
            skipCount = skips.skipped.size,
            lastSkip = {
                skips.lastSkip?.takeIf { durationMs > 0 }?.let { (it.startMs / durationMs.toFloat())..(it.endMs / durationMs.toFloat()) }
            },
            enabled = state.canSeek,
        )
        Row {
            PrismText(Fmt.clock(state.positionMs), PrismType.meta, color = PrismColors.text50)
            Spacer(Modifier.weight(1f))
            // The remaining time is clamped at 0, so a position past an unknown or zero duration
            // never shows a negative clock.
            PrismText("−" + Fmt.clock((durationMs - state.positionMs).coerceAtLeast(0)), PrismType.meta, color = PrismColors.text50)
        }
        Spacer(Modifier.height(14.dp))
        // The transport dims the chapter buttons when this list is empty.
        Transport(state, chapters.isNotEmpty())
        Spacer(Modifier.height(20.dp))

        // Speed, sleep, voice, clip and transcript.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One shared weight of 1, so the four chips split the row equally.
            val mod = Modifier.weight(1f)
            // The action objects are remembered per player, so recomposition does not make new
            // click handlers.
            Chip(Fmt.speed(state.speed), "Speed", mod, remember(player) { CycleSpeedAction(player) })
            Chip(
                when {
                    state.sleepAtEnd -> "End"
                    // The deadline is in epoch ms, so 90,500 ms ahead gives 90 s after integer
                    // division; it is computed at composition time, so the label changes only when
                    // this page recomposes.
                    state.sleepDeadline != null -> Fmt.duration(((state.sleepDeadline - System.currentTimeMillis()) / 1000).toInt().coerceAtLeast(0))
                    else -> "Off"
                },
                "Sleep", mod, remember(player) { CycleSleepAction(player) },
            )
            Chip(
                when {
                    // When both flags are set, Level wins the label.
                    state.levelVoices -> "Level"
                    state.voiceBoost -> "Boost"
                    else -> "Off"
                },
                "Voice", mod, remember(player) { CycleVoiceAction(player) },
            )
            // The clip is saved first, and the info message follows through the shared undo host.
            Chip("30 s", "Clip", mod) {
                player.clipLast30()
                undo.info("Saved the last 30 seconds as a clip")
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .bouncyClickable("Transcript", shape = RoundedCornerShape(12.dp)) {
                    // The same scroll call as the Transcript tab in the header.
                    scope.launch { ScrollToPageWithTravel(pager, 1, motion)() }
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PrismIconImage(PrismIcon.Transcribe, null, tint = spectrum.accent.value, size = 18.dp)
            Spacer(Modifier.width(8.dp))
            PrismText("Transcript", PrismType.sectionLabel, color = PrismColors.text78, uppercase = true)
        }
        Spacer(Modifier.height(32.dp))
    }
}

/** The chapter playing at [ms], if the episode has chapters. */
private fun chapterAt(chapters: List<Chapter>, ms: Long): Chapter? =
    chapters.lastOrNull { it.startSec * 1000L <= ms }

/** Previous chapter, skip back, play/pause, skip forward, next chapter. */
@Composable
private fun Transport(state: PlayerUiState, hasChapters: Boolean) {
    val player = LocalPlayer.current
    val spectrum = LocalSpectrum.current
    val motion = LocalPrismMotion.current
    val scope = rememberCoroutineScope()
    // The kick offsets rest at 0 px of translation and are moved only by skipKick.
    val kickBack = remember { Animatable(0f) }
    val kickForward = remember { Animatable(0f) }
    // The "−10s" and "+30s" labels flash and fade after a skip; they rest faded out.
    val fadeBack = remember { Animatable(1f) }
    val fadeForward = remember { Animatable(1f) }
    // The play button pops whenever playback starts or stops.
    val pop = remember { Animatable(1f) }
    // Keyed on isPlaying, so it also runs on first composition, and a new change cancels a pop
    // still in flight.
    LaunchedEffect(state.isPlaying) {
        // Snapping first makes each pop start from the same shrunken scale, whatever the last pop
        // left.
        pop.snapTo(0.9f)
        PopAnimator(pop, motion)()
    }
    // Kept as stable objects per player so the skip handlers below call the same instance each
    // time.
    val skipBack = remember(player) { SkipBackAction(player) }
    val skipForward = remember(player) { SkipForwardAction(player) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        // Without chapters the button only dims to 40 percent; its action is still attached and
        // stays tappable.
        IconTapTarget(
            PrismIcon.SkipPrevious, "Previous chapter", remember(player) { PreviousChapterAction(player) },
            Modifier.graphicsLayer { alpha = if (hasChapters) 1f else 0.4f },
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            IconTapTarget(
                PrismIcon.Replay10, "Back ${state.skipBackSec} seconds",
                {
                    // The skip happens first; the kick and the fade are two separate launches, so
                    // they run at the same time, and -1 pushes the icon left.
                    skipBack()
                    scope.launch { skipKick(kickBack, -1f) }
                    scope.launch { skipFade(fadeBack) }
                },
                Modifier.graphicsLayer { translationX = kickBack.value },
                iconSize = 32.dp,
            )
            // The label is seen only while fadeBack sits below its resting value of 1.
            PrismText("−${state.skipBackSec}s", PrismType.meta, Modifier.graphicsLayer { alpha = 1f - fadeBack.value }, color = PrismColors.text62)
        }
        // The spoken label follows isPlaying, so it names the action a tap will take.
        Box(
            Modifier
                .size(76.dp)
                .graphicsLayer { scaleX = pop.value; scaleY = pop.value }
                .bouncyClickable(if (state.isPlaying) "Pause" else "Play", shape = CircleShape, onClick = remember(player) { TogglePlayAction(player) })
                .background(spectrum.accent.value, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // While preparing or buffering, the dots replace the play/pause icon.
            if (state.preparing || state.isBuffering) LoadingDots(PrismColors.onAccent, size = 30.dp)
            else PlayPauseIcon(playing = state.isPlaying, tint = PrismColors.onAccent, size = 34.dp)
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            IconTapTarget(
                PrismIcon.Forward30, "Forward ${state.skipForwardSec} seconds",
                {
                    // The same order as skip back, with +1 pushing the icon right.
                    skipForward()
                    scope.launch { skipKick(kickForward, 1f) }
                    scope.launch { skipFade(fadeForward) }
                },
                Modifier.graphicsLayer { translationX = kickForward.value },
                iconSize = 32.dp,
            )
            PrismText("+${state.skipForwardSec}s", PrismType.meta, Modifier.graphicsLayer { alpha = 1f - fadeForward.value }, color = PrismColors.text62)
        }
        // Dimmed under the same rule as the previous chapter button.
        IconTapTarget(
            PrismIcon.SkipNext, "Next chapter", remember(player) { NextChapterAction(player) },
            Modifier.graphicsLayer { alpha = if (hasChapters) 1f else 0.4f },
        )
    }
}

/**
 * The SponsorBlock row: a segment asking to be skipped, the last skip to undo, or the segments of
 * this episode, which open the sponsor sheet. Without a video or segments it offers to look again.
 */
@Composable
private fun SkipRow(skips: SkipState, sponsorOpen: MutableState<Boolean>) {
    // The branches are checked in order: a pending ask beats an undo, which beats the no-video
    // row, which beats the empty-segments row.
    val player = LocalPlayer.current
    val accent = LocalSpectrum.current.accent.value
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These two flags are local to this row and are handed to the refresher and the finder, which
    // receive the state objects themselves.
    val checking = remember { mutableStateOf(false) }
    val finding = remember { mutableStateOf(false) }
    val ask = skips.ask
    val last = skips.lastSkip
    when {
        // The detail shows the asked segment's length as a clock.
        ask != null -> HatchedStatusRow(
            "Skip ${segmentLabel(ask.category)}?", accent, icon = PrismIcon.FastForward,
            detail = Fmt.clock(ask.durationMs), action = "Skip", onAction = player::skipAsked,
        )
        // Undo is offered while the player still reports a last skip.
        last != null -> HatchedStatusRow(
            "Skipped ${segmentLabel(last.category)}", accent, icon = PrismIcon.FastForward,
            detail = "Saved " + Fmt.clock(last.durationMs), action = "Undo", onAction = player::undoSkip,
        )
        // While finding is true the action is null, so the row is busy and offers no second
        // search.
        skips.videoId == null -> HatchedStatusRow(
            if (finding.value) "Searching YouTube…" else "Not matched on YouTube", accent,
            detail = "SponsorBlock needs the YouTube upload.", busy = finding.value,
            action = if (finding.value) null else "Find",
            onAction = { scope.launch { YouTubeFinder(context, finding, player)() } },
        )
        // Busy shows for either a local check or the player's own work, but the Check again action
        // is hidden only during the local check.
        skips.segments.isEmpty() -> HatchedStatusRow(
            if (checking.value || skips.working) "Asking SponsorBlock…" else "No SponsorBlock segments yet", accent,
            icon = PrismIcon.FastForward, busy = checking.value || skips.working,
            action = if (checking.value) null else "Check again",
            onAction = { scope.launch { SegmentRefresher(context, checking, player)() } },
        )
        else -> HatchedStatusRow(
            "SponsorBlock · ${skips.segments.size} segment" + (if (skips.segments.size == 1) "" else "s"), accent,
            icon = PrismIcon.FastForward,
            detail = if (skips.savedMs > 0) "Saved ${Fmt.clock(skips.savedMs)} this listen" else null,
            action = "Details", onAction = { sponsorOpen.value = true },
        )
    }
}

/** A control chip: the current value over its name; a tap moves to the next value. */
@Composable
private fun Chip(value: String, label: String, modifier: Modifier, onClick: () -> Unit) {
    // One shape serves the press area, the fill and the border, so all three keep the same
    // corners.
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier
            .height(56.dp)
            .bouncyClickable(label, shape = shape, onClick = onClick)
            .background(PrismColors.white.copy(alpha = 0.06f), shape)
            .border(1.dp, PrismColors.hairline, shape)
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PrismText(value, PrismType.body(15.sp, FontWeight.W800))
        PrismText(label, PrismType.chipSubLabel, color = PrismColors.text50, uppercase = true)
    }
}
