package com.cyrora.prism.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrora.prism.data.transcript.Transcript
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.Fmt
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.coroutines.flow.flow

/**
 * Random is seeded with seed.hashCode(), so the same seed always gives the same array. Two sine
 * waves with periods of 7 and 2.3 samples share a random phase p1 in 0..6. Each sample is then
 * scaled by a random factor in 0.55..1 and clamped to 0.18..1. Example: at i = 0 with p1 = 0, v is
 * 0.55, which scales to between about 0.30 and 0.55.
 */
fun syntheticPeaks(seed: String, count: Int = 96): FloatArray {
    val rng = Random(seed.hashCode())
    val p1 = rng.nextFloat() * 6f
    return FloatArray(count) { i ->
        val v = 0.55f + 0.30f * sin(i / 7f + p1) + 0.15f * sin(i / 2.3f + 2f * p1)
        (v * (0.55f + 0.45f * rng.nextFloat())).coerceIn(0.18f, 1.0f)
    }
}

/**
 * All fractions are positions along the track in 0..1. position, accent, segments, outlined and
 * lastSkip are lambdas that are called inside drawBehind, so each frame reads their current
 * values.
 */
@Composable
fun WaveformScrubber(
    peaks: FloatArray,
    position: () -> Float,
    accent: () -> Color,
    chapterFractions: List<Float>,
    onSeek: (Float) -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 44.dp,
    barWidth: Dp = 2.5.dp,
    segments: () -> List<ClosedFloatingPointRange<Float>> = { emptyList() },
    segmentColor: () -> Color = { PrismColors.warn },
    outlined: () -> List<ClosedFloatingPointRange<Float>> = { emptyList() },
    chapterGap: Dp = 6.dp,
    knobRadius: Dp = 8.dp,
    bottomSpace: Dp = 10.dp,
    durationMs: Long = 0,
    chapterAt: (Float) -> String? = NoChapterAt,
    snippetAt: (Float) -> String? = NoSnippetAt,
    skipCount: Int = 0,
    lastSkip: () -> ClosedFloatingPointRange<Float>? = WaveformScrubberNullAction,
    enabled: Boolean = true,
) {
    val motion = LocalPrismMotion.current
    val topPad = 6.dp

    // Non-null only during a horizontal drag. It holds the needle fraction, which replaces
    // position() when drawing and drives both the tooltip and the grab animation.
    val dragFrac = remember { mutableStateOf<Float?>(null) }
    // Holds the range swept by the skip animation. It stays set after a sweep, but it is drawn
    // only while zip is below 1.
    val skipZipRange = remember { mutableStateOf<ClosedFloatingPointRange<Float>?>(null) }
    // The spring, with damping 0.6, can overshoot past 1. That is why the tooltip clamps grab to
    // 1.2.
    val grab by animateFloatAsState(
        if (dragFrac.value != null && !motion.reduced) 1f else 0f,
        spring(dampingRatio = 0.6f, stiffness = 520f),
        label = "grab",
    )
    val enabledT by animateFloatAsState(
        targetValue = if (enabled) 1f else 0f,
        animationSpec = tween(if (motion.reduced) 0 else 300),
        label = "enabled",
    )
    // Progress of the skip sweep, where 1 means idle. It is animated from 0 to 1 over 720 ms.
    val zip = remember { Animatable(1f) }
    // Starts at the current skipCount so that the first composition does not play a sweep for
    // skips that already happened.
    val seenSkip = remember { mutableIntStateOf(skipCount) }
    // Sweep across the most recently skipped range whenever a new skip is reported.
    LaunchedEffect(skipCount) {
        val r = lastSkip()
        // Counts that did not rise, a missing range, or reduced motion only record the count and
        // play nothing.
        if (skipCount <= seenSkip.intValue || r == null || motion.reduced) {
            seenSkip.intValue = skipCount; return@LaunchedEffect
        }
        skipZipRange.value = r
        // Snapping to 0 restarts the sweep from the beginning, even if an earlier sweep was cut
        // off mid-way.
        zip.snapTo(0f)
        zip.animateTo(1f, tween(720, easing = LinearEasing))
        seenSkip.intValue = skipCount
    }

    // Measured pixel widths and heights of the track and the tooltip, used to place the tooltip.
    // Each is 0 until its first measure.
    val trackW = remember { mutableIntStateOf(0) }
    val ttW = remember { mutableIntStateOf(0) }
    val ttH = remember { mutableIntStateOf(0) }

    // The pointerInput blocks are keyed only on enabled, so they read onSeek through this state to
    // get the latest callback without restarting gesture detection.
    val onSeekState = rememberUpdatedState(onSeek)
    val haptics = LocalHapticFeedback.current
    // Only interior chapter starts split the track. The ends 0 and 1 are added back in the draw
    // pass.
    val chapters = remember(chapterFractions) { chapterFractions.filter { it > 0f && it < 1f }.sorted() }
    // Boundaries for haptic ticks: chapter starts plus both ends of every segment, keeping only
    // interior values. It is rebuilt on every composition.
    val snapToBoundaries = rememberUpdatedState(
        (chapters + segments().flatMap { r ->
            listOf(r.start, r.endInclusive)
        }).filter { it > 0f && it < 1f }.sorted()
    )
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(topPad + height + topPad + bottomSpace)
            .onSizeChanged { trackW.intValue = it.width }
            .pointerInput(enabled) {
                // With no detector installed, a disabled bar ignores input. Keying on enabled
                // restarts this block when enabled changes.
                if (!enabled) return@pointerInput
                detectTapGestures { p ->
                    onSeekState.value((p.x / size.width).coerceIn(0f, 1f))
                }
            }
            .pointerInput(enabled) {
                if (!enabled) return@pointerInput
                fun fracAt(x: Float) = (x / size.width).coerceIn(0f, 1f)
                // A drag only moves dragFrac. The seek fires on drag end, and a cancel drops the
                // pending fraction without seeking.
                detectHorizontalDragGestures(
                    onDragStart = { o ->
                        dragFrac.value = fracAt(o.x)
                        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                    onDragEnd = {
                        dragFrac.value?.let { onSeekState.value(it) }
                        dragFrac.value = null
                    },
                    onDragCancel = { dragFrac.value = null },
                ) { change, _ ->
                    change.consume()
                    val prev = dragFrac.value
                    val next = fracAt(change.position.x)
                    // Tick when the scrub head crosses a chapter or segment boundary.
                    if (prev != null && snapToBoundaries.value.any { b -> (b - prev) * (b - next) < 0f }) {
                        haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    }
                    dragFrac.value = next
                }
            }
            .drawBehind {
                val topPx = topPad.toPx()
                val heightPx = height.toPx()
                val cy = topPx + heightPx / 2f
                val w = size.width
                val n = peaks.size
                // band is the width given to each peak. Bars are capped at 80% of band so
                // neighbours never touch.
                val band = w / n
                val bw = min(barWidth.toPx(), band * 0.8f)
                val gap = chapterGap.toPx()
                val normalRanges = segments()
                // The drag fraction takes priority over the playback position.
                val px = w * (dragFrac.value ?: position()).coerceIn(0f, 1f)
                // At enabledT 1 this is the pure accent. At 0 it is the accent mixed 60% toward
                // grey at 70% alpha.
                val playedBarColor = lerp(lerp(accent(), Color(0xFF8C9099), 0.6f).copy(alpha = 0.7f), accent(), enabledT)
                val unplayedBarColor = PrismColors.white.copy(alpha = 0.18f + 0.08f * enabledT)
                val segC = segmentColor()
                val bandColor = lerp(segC.copy(alpha = 0.45f), segC, enabledT)
                val bandPlayed = bandColor.copy(alpha = 0.45f)
                val olRanges = outlined()
                val olStroke = Stroke(width = 1.dp.toPx())
                // Distance scale for the drag swell, equal to seven bands.
                val mr = band * 7f
                // Chapter edges including 0 and 1. Each consecutive pair is laid out as its own
                // run of bars.
                val cand = listOf(0f) + chapters + listOf(1f)
                for (k in 0 until cand.size - 1) {
                    // Interior edges are pulled in by half the gap, but never so far that less
                    // than one bar width remains. Example: gap 6 px, a 100 px chapter and bw 2
                    // give an inset of min(3, 49) = 3.
                    val inset = min(gap / 2f, max((w * (cand[k + 1] - cand[k]) - bw) / 2f, 0f))
                    val x0 = w * cand[k] + (if (k > 0) inset else 0f)
                    val x1 = w * cand[k + 1] - (if (k < cand.size - 2) inset else 0f)
                    // A chapter narrower than half a bar draws nothing.
                    if (x1 - x0 < bw * 0.5f) continue
                    val maxIota = x1 - x0 - bw
                    // Fits as many bars as allowed by a spacing of at least one band, then spreads
                    // them so the first starts at x0 and the last ends at x1. Example: x0 = 0, x1
                    // = 100, bw = 2, band = 10 gives maxIota 98, count 10 and iota about 10.9.
                    val count = max(floor(maxIota / band).toInt() + 1, 1)
                    val iota = if (count > 1) maxIota / (count - 1) else 0f
                    for (i in 0 until count) {
                        // A lone bar is centred in its chapter.
                        val x = if (count == 1) (x0 + x1 - bw) / 2f else x0 + i * iota
                        // The peak is chosen by the bar's centre position, not its loop index, so
                        // chapter gaps skip over peaks instead of shifting them.
                        val i0 = ((x + bw / 2f) / w * n).toInt().coerceIn(0, n - 1)
                        val dIdx = ((x + bw / 2f) - px) / mr
                        // Bars near the scrub head swell while dragging.
                        val lift = if (grab > 0f) grab * exp(-dIdx * dIdx * 2f) else 0f
                        val src = peaks[i0] * (1f + 0.55f * lift)
                        // Capped at the track height plus 1.6 × topPad, so swollen bars may spill
                        // into the padding.
                        val barH = min(heightPx * src, heightPx + topPx * 1.6f)
                        val played = (x + bw / 2f) <= px
                        // Bars inside a segment use the segment colour, which is dimmed to 45%
                        // alpha once played.
                        val inA = normalRanges.any { (x + bw / 2f) / w in it }
                        val c = if (inA) {
                            if (played) bandPlayed else bandColor
                        } else {
                            if (played) playedBarColor else unplayedBarColor
                        }
                        val frac = (x + bw / 2f) / w
                        val onOutline = olRanges.isNotEmpty() && olRanges.any { frac in it }
                        // Outlined bars are stroked and narrowed by the stroke width. They are at
                        // least two bar widths tall so that even short bars show an outline.
                        if (onOutline) {
                            val inset = olStroke.width
                            val oh = max(barH, bw * 2f)
                            drawRoundRect(
                                color = c,
                                topLeft = Offset(x + inset / 2f, cy - oh / 2f),
                                size = Size(bw - inset, oh),
                                cornerRadius = CornerRadius(bw / 2f),
                                style = olStroke,
                            )
                        } else {
                            drawRoundRect(
                                color = c,
                                topLeft = Offset(x, cy - barH / 2f),
                                size = Size(bw, barH),
                                cornerRadius = CornerRadius(bw / 2f),
                            )
                        }
                    }
                }

                val zr = skipZipRange.value
                val zpV = zip.value
                if (zr != null && zpV < 1f) {
                    val sx = w * zr.start.coerceIn(0f, 1f)
                    val ex = w * zr.endInclusive.coerceIn(0f, 1f)
                    // With p = zip progress, the head eases out as 1 − (1 − p/0.45)³ and reaches
                    // the end at 45%. The tail starts at 25% and reaches the end at 100%. Example:
                    // at p = 0.3 the head is at about 96% and the tail at about 7%.
                    val g = (1f - minOf(zpV / 0.45f, 1f)).let { 1f - (it * it * it) }
                    val hx = sx + g * (ex - sx)
                    val lx = sx + ((zpV - 0.25f) / 0.75f).coerceIn(0f, 1f) * (ex - sx)
                    val fade = (1f - zpV).coerceIn(0f, 1f)
                    drawRoundRect(
                        color = bandColor.copy(alpha = 0.35f * fade),
                        topLeft = Offset(sx, topPx),
                        size = Size(ex - sx, heightPx),
                        cornerRadius = CornerRadius(4.dp.toPx()),
                    )
                    // The gradient streak goes from transparent at the tail to white at the head.
                    // It is drawn only while the head leads the tail by more than 1 px.
                    if (hx - lx > 1f) {
                        val th = 4.dp.toPx()
                        val zb = Brush.horizontalGradient(
                            listOf(playedBarColor.copy(alpha = 0f), playedBarColor.copy(alpha = 0.9f * fade), PrismColors.white.copy(alpha = fade)),
                            startX = lx, endX = hx,
                        )
                        drawRoundRect(zb, Offset(lx, cy - th / 2f), Size(hx - lx, th), cornerRadius = CornerRadius(th / 2f))
                    }
                }
                // A fully disabled bar shows no handle or knob.
                if (enabledT <= 0f) return@drawBehind

                val handleW = 2.dp.toPx()
                drawRoundRect(
                    color = PrismColors.white.copy(alpha = 0.9f * enabledT),
                    topLeft = Offset(px - handleW / 2f, topPx - 2.dp.toPx()),
                    size = Size(handleW, heightPx + 4.dp.toPx()),
                    cornerRadius = CornerRadius(handleW / 2f),
                )
                // The knob grows 30% while grabbed and shrinks to nothing as the bar becomes
                // disabled.
                val kr = knobRadius.toPx() * (1f + 0.3f * grab) * enabledT
                drawCircle(PrismColors.white, radius = kr, center = Offset(px, cy))
                drawCircle(playedBarColor, radius = kr * 0.44f, center = Offset(px, cy))
            },
        contentAlignment = Alignment.TopStart,
    ) {
        val dragF = dragFrac.value
        // The tooltip needs a known duration to turn the drag fraction into a time.
        if (dragF != null && durationMs > 0L) {
            val ttShape = RoundedCornerShape(10.dp)
            val timeTxt = Fmt.clock((dragF * durationMs).toLong())
            val ch = chapterAt(dragF)
            // The time text, followed by the chapter title when chapterAt returns one, joined with
            // a middle dot.
            val tip = listOfNotNull(timeTxt, ch).joinToString(" · ")
            val snippet = snippetAt(dragF)
            Column(
                modifier = Modifier
                    .wrapContentHeight(Alignment.Top, unbounded = true)
                    .onSizeChanged { ttW.intValue = it.width; ttH.intValue = it.height }
                    .graphicsLayer {
                        // Scale follows grab from 60% upward and grows from the bottom centre. The
                        // 1.2 cap limits how far the spring overshoot can enlarge it.
                        val s = if (motion.reduced) 1f else grab.coerceIn(0f, 1.2f)
                        scaleX = 0.6f + 0.4f * s; scaleY = 0.6f + 0.4f * s
                        alpha = s.coerceIn(0f, 1f)
                        transformOrigin = TransformOrigin(0.5f, 1f)
                    }
                    .offset {
                        // Float above the track, centred on the needle and kept inside the track width.
                        val tipH = if (ttH.intValue > 0) ttH.intValue else 30.dp.roundToPx()
                        // Places the tooltip 40 dp above the track top, raised by however much it
                        // is taller than 30 dp, so its bottom edge stays fixed. Example: a 50 dp
                        // tip gives y = −20 − 40 = −60 dp.
                        val topY = -(tipH - 30.dp.roundToPx()) - 40.dp.roundToPx()
                        val needleX = trackW.intValue * dragF
                        // Clamped so the tooltip stays within the track. A tooltip wider than the
                        // track is pinned to the left edge.
                        val left = (needleX - ttW.intValue / 2f)
                            .coerceIn(0f, (trackW.intValue - ttW.intValue).coerceAtLeast(0).toFloat())
                        IntOffset(
                            x = left.roundToInt(),
                            y = topY,
                        )
                    }
                    .widthIn(max = if (snippet != null) 300.dp else 260.dp)
                    .shadow(10.dp, ttShape)
                    .background(Color(0xFF14161C), ttShape)
                    .border(1.dp, accent().copy(alpha = 0.6f), ttShape)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                // The label switches to the accent colour when a snippet follows it.
                PrismText(
                    tip, PrismType.label(12.sp, tracking = 0.04f),
                    color = if (snippet != null) accent() else PrismColors.text,
                    maxLines = 1,
                )
                snippet?.let {
                    PrismText(
                        it, PrismType.body(14.sp, weight = FontWeight.W500),
                        color = PrismColors.text, maxLines = 3, modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        }
    }
}

/**
 * Each returned value is either a normalized height in about 0.076..1 or, for bars with no heard
 * level, the matching unheard entry. unheard needs at least bars entries.
 */
fun realPeaks(levels: ByteArray, bars: Int, unheard: FloatArray): FloatArray {
    val n = levels.size
    // Mean of the non-silent levels in each bar; -1 marks a bar with nothing heard.
    val means = FloatArray(bars) { i ->
        val lo = i * n / bars
        // hi is at least lo + 1, so each bar reads at least one level even when there are more
        // bars than levels. Example: n = 48, bars = 96, i = 1 gives lo = 0 and hi = 1.
        val hi = max((i + 1) * n / bars, lo + 1)
        var sum = 0
        var heard = 0
        for (b in lo until hi) {
            // Each byte is read as unsigned 0..255. A value of 0 counts as silence and is left out
            // of the mean.
            val v = levels[b].toInt() and 0xFF
            if (v > 0) {
                sum += v
                heard++
            }
        }
        if (heard == 0) -1f else sum.toFloat() / heard
    }
    val sorted = means.filter { it >= 0f }.sorted()
    // When every bar is silent, the unheard array itself is returned.
    if (sorted.isEmpty()) return unheard
    // Uses the 5th and 98th percentiles of the heard means. Example: with 101 heard bars these are
    // sorted indices 5 and 98. high is kept at least 8 above low so a flat signal does not blow up
    // the division.
    val low = sorted[((sorted.size - 1) * 0.05f).toInt()]
    val high = max(sorted[((sorted.size - 1) * 0.98f).toInt()], low + 8f)
    return FloatArray(bars) { i ->
        val m = means[i]
        // low maps to 0.16 and high maps to 1.0. Means below low clamp at −0.1 and come out as
        // 0.076.
        if (m < 0f) unheard[i]
        else min(((m - low) / (high - low)).coerceIn(-0.1f, 1f) * 0.84f + 0.16f, 1f)
    }
}

/**
 * Returns one height per bar for the episode, starting with synthetic peaks and blending toward
 * real ones when they become available.
 */
@Composable
fun rememberEpisodePeaks(
    player: PlayerConnection,
    episodeId: String,
    durationMs: Long,
    generic: Boolean,
    bars: Int = 96,
): FloatArray {
    val fallback = remember(episodeId, bars) { syntheticPeaks(episodeId, bars) }
    // Null until the waveform flow first emits.
    val entity by remember(episodeId) {
        flow { player.waveform(episodeId).collect(RememberEpisodePeaksMap(this)) }
    }.collectAsState(initial = null)
    // When generic is set, only the synthetic fallback is used. Otherwise decoded levels are
    // preferred over live ones, and each is used only if its fits check passes for durationMs.
    val target = remember(entity, durationMs, generic, bars) {
        val e = if (generic) null else entity
        val source = e?.decoded?.takeIf { it.fits(durationMs) }
            ?: e?.live?.takeIf { it.fits(durationMs) }
        if (source == null) fallback else realPeaks(source.levels, bars, fallback)
    }
    // The blend state resets whenever the episode or bar count changes.
    var from by remember(episodeId, bars) { mutableStateOf(target) }
    var to by remember(episodeId, bars) { mutableStateOf(target) }
    val fade = remember(episodeId, bars) { Animatable(1f) }
    var arrived by remember(episodeId, bars) { mutableStateOf(false) }
    val motion = LocalPrismMotion.current
    LaunchedEffect(target, entity != null) {
        // The reference check means an unchanged target does nothing apart from noting that an
        // entity has been seen.
        if (target === to) {
            if (entity != null) arrived = true
            return@LaunchedEffect
        }
        // Until an entity has been seen, or under reduced motion, a new target replaces the peaks
        // outright with no fade.
        if (!arrived || motion.reduced) {
            from = target; to = target; fade.snapTo(1f)
        } else {
            // Cross-fade from wherever the current blend stands to the new target.
            val t = fade.value
            from = FloatArray(bars) { i -> from[i] + (to[i] - from[i]) * t }
            to = target
            fade.snapTo(0f)
            fade.animateTo(1f, tween(durationMillis = 700))
            return@LaunchedEffect
        }
        if (entity != null) arrived = true
    }
    val t = fade.value
    // Reading fade.value here makes the function recompose every animation frame while the blend
    // is in progress.
    return if (t >= 1f) to else FloatArray(bars) { i -> from[i] + (to[i] - from[i]) * t }
}

@Composable
fun rememberTranscriptSnippets(
    player: PlayerConnection,
    episodeId: String,
    durationMs: Long,
): (Float) -> String? {
    // Because the key is durationMs / 10000, the transcript reloads only when the duration crosses
    // a 10-second step or the episode changes. The first value comes from player.transcript, and
    // later arrivals come from transcriptArrived.
    val transcript by produceState<Transcript?>(null, episodeId, durationMs / 10000L) {
        value = player.transcript(episodeId)
        player.transcriptArrived.collect(RememberTranscriptSnippetsCollector(episodeId, this, player))
    }
    // An empty transcript is treated the same as no transcript.
    val lines = transcript?.lines?.takeIf { it.isNotEmpty() }
    return remember(lines, durationMs) {
        { f: Float ->
            if (lines == null || durationMs <= 0L) {
                null
            } else {
                val at = (f * durationMs).toLong()
                // Binary search for the last line starting at or before the position.
                var lo = 0
                var hi = lines.size - 1
                var found = -1
                // Example: line starts of 0, 5000 and 9000 ms with at = 6000 end with found = 1.
                while (lo <= hi) {
                    val mid = (lo + hi) ushr 1
                    if (lines[mid].startMs <= at) {
                        found = mid
                        lo = mid + 1
                    } else {
                        hi = mid - 1
                    }
                }
                val sb = StringBuilder()
                var k = if (found >= 0) found else 0
                // Whole lines are appended until the text reaches 160 characters, so the result
                // can run past 160 by up to one line.
                while (k < lines.size && sb.length < 160) {
                    // Strips ">>" markers and collapses runs of whitespace into single spaces.
                    val text = Regex("\\s+").replace(lines[k].text.replace(">>", ""), " ").trim()
                    if (text.isNotEmpty()) {
                        if (sb.isNotEmpty()) sb.append(' ')
                        sb.append(text)
                    }
                    k++
                }
                // Blank text becomes null, so the tooltip then shows no snippet.
                sb.toString().takeIf { it.isNotBlank() }
            }
        }
    }
}
