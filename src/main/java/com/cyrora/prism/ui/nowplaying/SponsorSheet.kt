/*
 * Draws a modal sheet inside its parent Box: a tap-to-close scrim and a body that slides up from
 * the bottom, both shown or hidden by the caller's open flag. The body takes the caller's skip
 * state, position and duration and derives the per-listen totals, a status for each segment, and
 * the time the current settings will save. Lifetime totals come from the view model's flows, one
 * keyed by show id and one by null. Dragging the header moves the body through a local Animatable
 * and then either calls onClose or springs back. The sheet only hides when the caller turns open
 * off, because onClose is just a callback.
 */
package com.cyrora.prism.ui.nowplaying

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.settings.SegmentAction
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.halftone
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.playback.SkipSegment
import com.cyrora.prism.playback.SkipState
import com.cyrora.prism.playback.segmentLabel
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.openOnYouTube
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * SponsorSheet: a bottom sheet over a dimming scrim that lists the SponsorBlock
 * segments of the current episode, the time saved this listen and overall, and
 * offers a jump to YouTube and to the skip settings. The header can be dragged
 * down to dismiss it.
 */
@Composable
fun BoxScope.SponsorSheet(
    open: Boolean,
    episode: EpisodeEntity,
    show: ShowEntity,
    skips: SkipState,
    positionMs: Long,
    durationMs: Long,
    onClose: () -> Unit,
    onSettings: () -> Unit,
) {
    // The motion values here supply only the enter spec of the sheet body further down.
    val m = LocalPrismMotion.current
    // The back handler is registered only while the sheet is open. When it is open, back calls
    // onClose; when it is closed, back falls through to other handlers.
    if (open) BackHandler(onBack = onClose)

    // The scrim is animated separately from the body so it can simply fade while the body slides.
    // matchParentSize covers the parent Box without changing that Box's size.
    AnimatedVisibility(
        visible = open,
        modifier = Modifier.matchParentSize(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The scrim's tap detectors consume taps on it, and any tap calls onClose.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.62f))
                .pointerInput(Unit) { detectTapGestures { } }
                .pointerInput(Unit) { detectTapGestures(onTap = { onClose() }) },
        )
    }

    // The { it } offset starts and ends the slide a full body height below its resting place. The
    // exit fade (200 ms) finishes before the exit slide (240 ms).
    AnimatedVisibility(
        visible = open,
        modifier = Modifier.align(Alignment.BottomCenter),
        enter = slideInVertically(m.bounce()) { it } + fadeIn(),
        exit = slideOutVertically(tween(240)) { it } + fadeOut(tween(200)),
    ) { SheetBody(episode, show, skips, positionMs, durationMs, onClose, onSettings) }
}

/**
 * Recomposes with every new positionMs from the caller, so the segment statuses and the playhead
 * move as playback goes. dismiss lives inside the AnimatedVisibility content, so it leaves
 * composition once the exit finishes, and each new opening starts at zero offset.
 */
@Composable
private fun SheetBody(
    episode: EpisodeEntity,
    show: ShowEntity,
    skips: SkipState,
    positionMs: Long,
    durationMs: Long,
    onClose: () -> Unit,
    onSettings: () -> Unit,
) {
    val player = LocalPlayer.current
    val spectrum = LocalSpectrum.current
    val context = LocalContext.current
    val vm: SponsorSheetViewModel = hiltViewModel()
    // Keying remember on show.id rebuilds the flow only when the show changes. Without the key,
    // each recomposition would create a new flow and restart collection. The value reads 0 until
    // the first emission.
    val savedThisShow by remember(show.id) { vm.saved(show.id) }.collectAsStateWithLifecycle(0L)
    // Passing null instead of a show id feeds the "Saved everywhere" tile. The flow is remembered
    // with no key, so it is built once for the life of the body.
    val savedEverywhere by remember { vm.saved(null) }.collectAsStateWithLifecycle(0L)

    val accent = spectrum.accent.value
    // Blends 35% of the way from the spectrum's deep color toward black, then sets the result
    // almost opaque.
    val sheetBg = lerp(spectrum.deep.value, Color.Black, 0.35f).copy(alpha = 0.98f)

    val segments = skips.segments
    // Clamping to at least 1 ms keeps the percentage tile and the timeline's x mapping from
    // dividing by zero when the duration is unknown or 0.
    val total = durationMs.coerceAtLeast(1L)
    // Counts every marked segment, whatever its action. For example, segments of 30000 and 45000
    // ms give 75000.
    val totalSeg = segments.sumOf { it.durationMs }
    // What will actually auto-skip this listen under the user's settings;
    // nothing when the skipper is off for this show.
    val plannedSaving =
        if (skips.enabled) segments.filter { it.action == SegmentAction.SKIP }.sumOf { it.durationMs } else 0L
    // A segment counts as skipped when some entry in skips.skipped has the same startMs. Matching
    // uses start times only.
    val savedStarts = skips.skipped.map { it.startMs }.toSet()
    val sheetShape = RoundedCornerShape(topStart = PrismGeometry.radiusSheet, topEnd = PrismGeometry.radiusSheet)

    // Dragging the header moves the sheet with the finger; releasing either
    // closes it or springs it back.
    val dismiss = remember { Animatable(0f) }
    // The drag callback isn't suspending, so each snapTo is launched in this scope.
    val scope = rememberCoroutineScope()
    // On release, the sheet closes if it was dragged more than this distance (330 px at density 3)
    // or flung downward faster than 1800 px/s. Any other release springs it back to 0 with
    // motionSpring. Deltas are added without bounds, so dragging upward gives a negative offset. A
    // drag that closes the sheet leaves the offset in place, so the exit slide starts from there.
    val dismissPx = with(LocalDensity.current) { 110.dp.toPx() }
    // Both callbacks return everything still available, so leftover scroll deltas and fling
    // velocity stop at this connection. Pre-scroll keeps its default, so the inner scroll still
    // gets the gesture first.
    val keepScrolls = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource) = available
            override suspend fun onPostFling(consumed: Velocity, available: Velocity) = available
        }
    }

    // The sheet sizes to its content up to a cap, and only the part below the
    // header scrolls.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = 640.dp)
            .graphicsLayer { translationY = dismiss.value }
            .background(sheetBg, sheetShape)
            .halftone()
            // Swallows taps on the sheet itself.
            .pointerInput(Unit) { detectTapGestures { } },
    ) {
        // Header block: handle, eyebrow, episode. Dragging it moves the sheet;
        // past the threshold or on a fast fling it closes.
        Column(
            Modifier
                .fillMaxWidth()
                .draggable(
                    state = rememberDraggableState { d -> scope.launch { dismiss.snapTo(dismiss.value + d) } },
                    orientation = Orientation.Vertical,
                    onDragStopped = { v ->
                        if (dismiss.value > dismissPx || v > 1800f) onClose()
                        else dismiss.animateTo(0f, motionSpring())
                    },
                )
                .padding(horizontal = 20.dp),
        ) {
            // The handle pill sits inside the draggable header. It is only a visual cue and has no
            // click handling of its own.
            Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                Box(Modifier.size(40.dp, 5.dp).background(PrismColors.white.copy(alpha = 0.28f), RoundedCornerShape(3.dp)))
            }
            PrismText("SponsorBlock", PrismType.sectionLabel, color = accent, uppercase = true)
            Spacer(Modifier.height(4.dp))
            PrismText(
                Fmt.numeral(episode) + " · " + episode.title,
                PrismType.title(18.sp), maxLines = 2,
            )
            Spacer(Modifier.height(4.dp))
            // The off case is checked first, so a show with skipping off shows that text even when
            // nothing is marked.
            PrismText(
                when {
                    !skips.enabled -> "Off for " + show.title + ": segments are marked, never skipped"
                    segments.isEmpty() -> "Playing from YouTube · nothing marked yet"
                    else -> "Playing from YouTube · on for this show"
                },
                PrismType.meta, color = PrismColors.text50, maxLines = 2, uppercase = true,
            )
            Spacer(Modifier.height(16.dp))
        }

        // Everything below the header scrolls together: stats, timeline,
        // segments, actions. keepScrolls consumes leftover scroll so it doesn't
        // reach the parent.
        Column(
            Modifier
                .weight(1f, fill = false)
                .nestedScroll(keepScrolls)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .windowInsetsPadding(WindowInsets.navigationBars),
        ) {
            // This listen's numbers.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // This tile uses the accent style only once something has actually been skipped
                // during this listen.
                StatTile(
                    value = Fmt.clock(skips.savedMs),
                    label = "Saved this listen",
                    accent = accent,
                    modifier = Modifier.weight(1f),
                    highlight = skips.savedMs > 0,
                )
                StatTile(
                    value = Fmt.clock(totalSeg),
                    label = "${segments.size} marked",
                    accent = accent,
                    modifier = Modifier.weight(1f),
                )
                // Uses the clamped total. For example, 75000 ms marked in a 1800000 ms episode is
                // 4.17, which rounds to "4%".
                StatTile(
                    value = "${(totalSeg * 100f / total).roundToInt()}%",
                    label = "Of the episode",
                    accent = accent,
                    modifier = Modifier.weight(1f),
                )
            }

            // With no segments, the timeline, the list and the planned-saving line are all
            // replaced by the single note in the else branch. The tiles above still show the zero
            // totals.
            if (segments.isNotEmpty()) {
                Spacer(Modifier.height(18.dp))
                Timeline(segments = segments, positionMs = positionMs, totalMs = total, accent = accent)
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.Top) {
                    PrismText("0:00", PrismType.meta, color = PrismColors.text42)
                    Spacer(Modifier.weight(1f))
                    // The end label uses the raw durationMs, while the timeline is scaled by the
                    // clamped total.
                    PrismText(Fmt.clock(durationMs), PrismType.meta, color = PrismColors.text42)
                }

                Spacer(Modifier.height(18.dp))
                Row(verticalAlignment = Alignment.Bottom) {
                    PrismText(
                        "Segments", PrismType.sectionLabel, modifier = Modifier.weight(1f),
                        color = PrismColors.text50, uppercase = true,
                    )
                    PrismText("Tap one to jump there", PrismType.meta, color = PrismColors.text42)
                }
                Spacer(Modifier.height(10.dp))

                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Status checks run in order, so a segment that was skipped reads Skipped even
                    // while the playhead is inside it. With the span 60000–90000, a position of
                    // 75000 gives Now and a position of 59999 gives Ahead.
                    for (s in segments) {
                        // At a segment's exact end the line already reads as played.
                        val status = when {
                            s.startMs in savedStarts -> SegStatus.Skipped
                            positionMs >= s.startMs && positionMs < s.endMs -> SegStatus.Now
                            positionMs >= s.endMs -> SegStatus.Heard
                            else -> SegStatus.Ahead
                        }
                        // enabled lets rows that are still ahead read "Marked" when skipping is
                        // off. A tap seeks to the segment's start whatever its action.
                        SegmentLine(
                            segment = s,
                            status = status,
                            enabled = skips.enabled,
                            accent = accent,
                            onClick = { player.seekTo(s.startMs) },
                        )
                    }
                }

                // Only segments whose action is SKIP count here; ASK segments don't. For example,
                // 120000 ms planned in a 3600000 ms episode states a 3480000 ms result. The line
                // is hidden when skipping is off or nothing is set to SKIP.
                if (plannedSaving > 0) {
                    Spacer(Modifier.height(10.dp))
                    PrismText(
                        "With your settings, this episode is " + Fmt.clock(plannedSaving) +
                            " shorter: " + Fmt.clock(total - plannedSaving) +
                            " instead of " + Fmt.clock(total) + ".",
                        PrismType.body(13.sp, FontWeight.Medium), color = PrismColors.text62, maxLines = 3,
                    )
                }
            } else {
                Spacer(Modifier.height(14.dp))
                PrismText(
                    "Nobody has marked sponsors in this upload yet. New segments are picked up the next time it plays.",
                    PrismType.body(13.sp, FontWeight.Medium), color = PrismColors.text62, maxLines = 3,
                )
            }

            // Lifetime totals, for this show and across all shows.
            Spacer(Modifier.height(20.dp))
            PrismText("All time", PrismType.sectionLabel, color = PrismColors.text50, uppercase = true)
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Both lifetime tiles come from the view model flows and read 0 until those emit.
                StatTile(
                    value = Fmt.clock(savedThisShow),
                    label = "Saved on this show",
                    accent = accent,
                    modifier = Modifier.weight(1f),
                )
                StatTile(
                    value = Fmt.clock(savedEverywhere),
                    label = "Saved everywhere",
                    accent = accent,
                    modifier = Modifier.weight(1f),
                )
            }

            Spacer(Modifier.height(18.dp))
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Calls onClose before opening YouTube with the current context and player.
                SheetButton(
                    label = "Watch on YouTube",
                    icon = PrismIcon.SmartDisplay,
                    accent = accent,
                    modifier = Modifier.weight(1f),
                    onClick = {
                        onClose()
                        openOnYouTube(context, player)
                    },
                )
                // Unlike the YouTube button, this one doesn't close the sheet itself; what happens
                // next is up to the caller's onSettings.
                SheetButton(
                    label = "Skip settings",
                    icon = PrismIcon.Settings,
                    accent = accent,
                    modifier = Modifier.weight(1f),
                    onClick = onSettings,
                )
            }
            Spacer(Modifier.height(14.dp))
            PrismText(
                "Segments come from SponsorBlock, marked by its community of viewers.",
                PrismType.body(12.sp, FontWeight.Medium), color = PrismColors.text42, maxLines = 2,
            )
            Spacer(Modifier.height(18.dp))
        }
    }
}

/**
 * A damping ratio below 1 lets the sheet overshoot slightly as it springs back after a drag that
 * didn't close it.
 */
private fun motionSpring(): SpringSpec<Float> = spring(dampingRatio = 0.7f, stiffness = 600f)

/**
 * Where this listen stands relative to one segment.
 */
private enum class SegStatus { Skipped, Now, Heard, Ahead }

/**
 * Maps SponsorBlock category strings to fixed colors, used for both the timeline bars and the row
 * stripes. Any category not listed, including case variants, falls back to one shared color, so
 * unknown categories still draw.
 */
private fun categoryColor(category: String): Color = when (category) {
    "sponsor" -> Color(0xFF2BD96B)
    "selfpromo" -> Color(0xFFF2D43A)
    "filler" -> Color(0xFF9466FF)
    "preview" -> Color(0xFF2E9BE6)
    "music_offtopic" -> Color(0xFFFFA23A)
    "intro" -> Color(0xFF3BE6E6)
    "outro" -> Color(0xFF5B7BFF)
    "interaction" -> Color(0xFFC85CF2)
    else -> Color(0xFFB0B4BC)
}

/**
 * A fixed 64 dp tile with the value over the label. highlight swaps the faint white fill and
 * hairline border for accent-tinted ones. Callers pass a weight so the tiles in a row share the
 * width equally.
 */
@Composable
private fun StatTile(value: String, label: String, accent: Color, modifier: Modifier, highlight: Boolean = false) {
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier
            .height(64.dp)
            .background(
                if (highlight) accent.copy(alpha = 0.16f) else PrismColors.white.copy(alpha = 0.06f),
                shape,
            )
            .border(1.dp, if (highlight) accent.copy(alpha = 0.5f) else PrismColors.hairline, shape)
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        PrismText(value, PrismType.title(18.sp))
        Spacer(Modifier.height(2.dp))
        PrismText(label, PrismType.chipSubLabel, color = PrismColors.text62, uppercase = true)
    }
}

/**
 * Draws a 14 dp track, one bar per segment in its category color, and an accent playhead on top.
 * The playhead is drawn last so it sits over the bars. totalMs must be above zero, which the
 * caller ensures by clamping.
 */
@Composable
private fun Timeline(segments: List<SkipSegment>, positionMs: Long, totalMs: Long, accent: Color) {
    Canvas(Modifier.fillMaxWidth().height(14.dp)) {
        val w = size.width
        val h = size.height
        drawRoundRect(Color.White.copy(alpha = 0.10f), cornerRadius = CornerRadius(h / 2f))

        // Maps a time linearly onto the canvas width. With totalMs 3600000 and w 1000 px, 60000 ms
        // maps to about 16.7 px.
        fun x(ms: Long) = (ms / totalMs.toFloat()) * w

        // Bars aren't clamped to the track. A very short segment is widened to 3 dp so it stays
        // visible: 500 ms on that 1000 px track would otherwise be about 0.14 px.
        for (s in segments) {
            val left = x(s.startMs)
            val right = x(s.endMs)
            drawRoundRect(
                color = categoryColor(s.category),
                topLeft = Offset(left, 0f),
                size = Size((right - left).coerceAtLeast(3.dp.toPx()), h),
                cornerRadius = CornerRadius(3.dp.toPx()),
            )
        }

        // Playhead, clamped into the track.
        val nub = x(positionMs).coerceIn(0f, w)
        // The 3 dp playhead is centered on its x and runs 3 dp above and below the track, so it is
        // drawn past the canvas edges.
        drawRoundRect(
            color = accent,
            topLeft = Offset(nub - 1.5.dp.toPx(), -3.dp.toPx()),
            size = Size(3.dp.toPx(), h + 6.dp.toPx()),
            cornerRadius = CornerRadius(2.dp.toPx()),
        )
    }
}

/**
 * One tappable 56 dp row per segment: a category stripe, then the label and time range, then a
 * status tag. Only the Now status gets the accent fill and border. The status tag's wording also
 * depends on whether skipping is enabled and on the segment's action.
 */
@Composable
private fun SegmentLine(segment: SkipSegment, status: SegStatus, enabled: Boolean, accent: Color, onClick: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    val color = categoryColor(segment.category)
    val now = status == SegStatus.Now
    Row(
        Modifier
            .fillMaxWidth()
            .height(56.dp)
            .bouncyClickable(
                onClickLabel = "Jump to " + segmentLabel(segment.category),
                pressedScale = 0.98f,
                shape = shape,
                onClick = onClick,
            )
            .background(
                if (now) accent.copy(alpha = 0.14f) else PrismColors.white.copy(alpha = 0.045f),
                shape,
            )
            .border(1.dp, if (now) accent.copy(alpha = 0.5f) else PrismColors.hairlineFaint, shape)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The stripe fills the row height minus 12 dp of padding at top and bottom, leaving 32 dp.
        Box(
            Modifier
                .width(4.dp)
                .fillMaxHeight()
                .padding(vertical = 12.dp)
                .background(color, RoundedCornerShape(2.dp)),
        )
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            PrismText(
                segmentLabel(segment.category),
                PrismType.body(15.sp, FontWeight.Bold),
                // Played segments read a step quieter.
                color = if (status == SegStatus.Heard) PrismColors.text62 else PrismColors.text,
            )
            PrismText(
                Fmt.clock(segment.startMs) + " – " + Fmt.clock(segment.endMs) + " · " + Fmt.clock(segment.durationMs),
                PrismType.label(11.sp, FontWeight.Medium, 0.04f), color = PrismColors.text50,
            )
        }
        // Only Skipped and Now are emphasized in the accent color. For a segment ahead, "Marked"
        // wins whenever skipping is off. Otherwise SKIP reads "Will skip", ASK reads "Will ask",
        // and any other action reads "Shown".
        val (tag, emphasized) = when (status) {
            SegStatus.Skipped -> "Saved " + Fmt.clock(segment.durationMs) to true
            SegStatus.Now -> "Playing" to true
            SegStatus.Heard -> "Played" to false
            SegStatus.Ahead -> when {
                !enabled -> "Marked" to false
                segment.action == SegmentAction.SKIP -> "Will skip" to false
                segment.action == SegmentAction.ASK -> "Will ask" to false
                else -> "Shown" to false
            }
        }
        Box(
            Modifier
                .background(
                    if (emphasized) accent.copy(alpha = 0.18f) else PrismColors.white.copy(alpha = 0.06f),
                    CircleShape,
                )
                .padding(horizontal = 10.dp, vertical = 5.dp),
        ) {
            PrismText(
                tag, PrismType.label(10.5.sp, tracking = 0.1f),
                color = if (emphasized) accent else PrismColors.text62, uppercase = true,
            )
        }
    }
}

/**
 * A 48 dp bordered button with the icon and label centered in a row. The label also serves as the
 * click label. The icon has no content description because the visible label already names the
 * action.
 */
@Composable
private fun SheetButton(label: String, icon: PrismIcon, accent: Color, modifier: Modifier, onClick: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier
            .height(48.dp)
            .bouncyClickable(onClickLabel = label, shape = shape, onClick = onClick)
            .background(PrismColors.white.copy(alpha = 0.06f), shape)
            .border(1.dp, PrismColors.hairline, shape)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrismIconImage(icon, null, tint = accent, size = 18.dp)
        Spacer(Modifier.width(8.dp))
        PrismText(label, PrismType.label(11.5.sp, tracking = 0.12f), color = PrismColors.text86, uppercase = true)
    }
}
