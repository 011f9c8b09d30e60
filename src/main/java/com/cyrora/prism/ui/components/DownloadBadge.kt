/*
 * Draws an episode's download status icon, choosing among three branches by its download state.
 * Progress comes from downloaded bytes over enclosure length and is smoothed through an animated
 * float. That value feeds a Canvas ring that shows either a proportional fill or a rotating arc. A
 * LaunchedEffect keyed to the state compares it with a remembered "was in flight" flag, so only an
 * in-flight-to-done change outside reduced motion snaps and animates the pop and burst
 * Animatables. The done branch reads those Animatables to scale the check glyph and place the
 * fading particles.
 */
package com.cyrora.prism.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin

/**
 * The download affordance. Three states from [EpisodeEntity.downloadState]:
 *
 * - idle: a static download glyph
 * - in flight (states 1 and 2): the glyph inside a partial ring — a
 *   percentage fill when the total size is known, otherwise an endless comet
 *   sweep (no fake number).
 * - done (state 3): a completion pop + 8-particle burst, then the settled check glyph.
 *
 * The comet sweep and the completion moment are skipped under reduced motion.
 */
@Composable
fun DownloadBadge(
    episode: EpisodeEntity,
    tint: Color,
    accent: Color,
    modifier: Modifier = Modifier,
    size: Dp = 20.dp,
) {
    val motion = LocalPrismMotion.current
    val state = episode.downloadState
    val inFlight = state == 1 || state == 2
    val done = state == 3
    // Both values must be positive, so a known size with zero bytes so far still shows the comet.
    // For example, 3,000,000 of 12,000,000 bytes gives 0.25, a quarter ring; coerceIn caps
    // overshoot at a full ring.
    val hasProgress = episode.enclosureLength > 0 && episode.downloadedBytes > 0
    val fraction = if (hasProgress) {
        (episode.downloadedBytes.toFloat() / episode.enclosureLength).coerceIn(0f, 1f)
    } else 0f
    // Eases the ring over 400 ms from one reported fraction to the next, so byte-count jumps don't
    // snap.
    val fillAnim by animateFloatAsState(
        targetValue = fraction,
        animationSpec = tween(400),
        label = "dlFill",
    )

    // Completion moment: pop in for the glyph, particles burst out.
    // Keyed to the inFlight -> done transition; a fresh load in the done state
    // settles immediately (transition false).
    val wasInFlight = remember { mutableStateOf(inFlight) }
    // Both start at 1, meaning full-size glyph and no particles, which is the resting look for a
    // badge composed directly in the done state.
    val pop = remember { Animatable(1f) }
    val burst = remember { Animatable(1f) } // 0 = particles at the ring, 1 = gone
    // Reruns on every state change, and the flag is updated only after the check, so the check
    // sees the previous state's value.
    LaunchedEffect(state) {
        val justCompleted = wasInFlight.value && done && !motion.reduced
        if (!justCompleted) {
            wasInFlight.value = inFlight
            return@LaunchedEffect
        }
        // Starting pose: glyph at 20% scale with particles sitting at the ring.
        pop.snapTo(0.2f)
        burst.snapTo(0f)
        // Waits for both animations before recording the new flag value.
        coroutineScope {
            launch { pop.animateTo(1f, spring(dampingRatio = 0.4f, stiffness = 420f)) }
            launch { burst.animateTo(1f, tween(620)) }
        }
        wasInFlight.value = inFlight
    }

    Box(modifier = modifier.size(size), contentAlignment = Alignment.Center) {
        when {
            inFlight -> {
                // The infinite transition exists only while this branch is composed, so idle and
                // done badges don't spin.
                val t = rememberInfiniteTransition(label = "dlSpin")
                val rot by t.animateFloat(
                    initialValue = 0f,
                    targetValue = 360f,
                    animationSpec = infiniteRepeatable(tween(1100, easing = LinearEasing), RepeatMode.Restart),
                    label = "angle",
                )
                Canvas(Modifier.fillMaxSize()) {
                    // Insetting by half the stroke keeps the line inside the bounds. A 20 dp badge
                    // with a 2 dp stroke draws an 18 dp arc box offset by 1 dp.
                    val stroke = 2.dp.toPx()
                    val inset = stroke / 2f
                    val arcSize = Size(this.size.width - stroke, this.size.height - stroke)
                    // Faint full-circle track at 25% alpha behind the accent arc.
                    drawArc(
                        color = tint.copy(alpha = 0.25f),
                        startAngle = 0f, sweepAngle = 360f, useCenter = false,
                        topLeft = Offset(inset, inset), size = arcSize,
                        style = Stroke(stroke),
                    )
                    if (hasProgress) {
                        // Starts at -90 degrees, the top, and grows clockwise with the smoothed
                        // fraction.
                        drawArc(
                            color = accent,
                            startAngle = -90f, sweepAngle = 360f * fillAnim, useCenter = false,
                            topLeft = Offset(inset, inset), size = arcSize,
                            style = Stroke(stroke, cap = StrokeCap.Round),
                        )
                    } else {
                        // Fixed 80-degree arc whose start follows the rotation angle, or stays at
                        // the top under reduced motion.
                        drawArc(
                            color = accent,
                            startAngle = if (motion.reduced) -90f else rot,
                            sweepAngle = 80f, useCenter = false,
                            topLeft = Offset(inset, inset), size = arcSize,
                            style = Stroke(stroke, cap = StrokeCap.Round),
                        )
                    }
                }
                PrismIconImage(
                    icon = PrismIcon.Download,
                    contentDescription = "Downloading",
                    tint = tint,
                    size = size * 0.6f,
                )
            }
            done -> {
                // Reading the Animatable during composition makes this branch recompose on each
                // burst frame until it reaches 1.
                val v = burst.value
                if (v < 1f) {
                    // The canvas is 2.4 times the badge size so particles can fly past the badge
                    // edge; a 20 dp badge gets 48 dp.
                    Canvas(Modifier.requiredSize(size * 2.4f)) {
                        val cx = this.size.width / 2f
                        val cy = this.size.height / 2f
                        val ringR = this.size.minDimension / 2f
                        // 8 particles flying out from the ring.
                        for (i in 0 until 8) {
                            // Eight directions 45 degrees apart, offset by 22.5 so none points
                            // straight up, down or sideways.
                            val a = Math.toRadians(i * 45.0 + 22.5).toFloat()
                            // As v goes from 0 to 1, distance grows from 35% to 100% of the
                            // radius, dots shrink from 2 dp to 0.8 dp, and alpha fades to zero.
                            val dist = ringR * (0.35f + 0.65f * v)
                            val dotR = 2.dp.toPx() * (1f - 0.6f * v)
                            drawCircle(
                                color = if (i % 2 == 0) accent else tint,
                                radius = dotR,
                                center = Offset(cx + cos(a) * dist, cy + sin(a) * dist),
                                alpha = (1f - v).coerceIn(0f, 1f),
                            )
                        }
                    }
                }
                // Settles into the check glyph, tinted with the accent while the burst runs.
                PrismIconImage(
                    icon = PrismIcon.DownloadDone,
                    contentDescription = "Downloaded",
                    modifier = Modifier.graphicsLayer { scaleX = pop.value; scaleY = pop.value },
                    tint = if (v < 1f) accent else tint,
                    size = size,
                )
            }
            else -> {
                // Covers every state other than 1, 2 and 3.
                PrismIconImage(
                    icon = PrismIcon.Download,
                    contentDescription = "Download",
                    tint = tint,
                    size = size,
                )
            }
        }
    }
}
