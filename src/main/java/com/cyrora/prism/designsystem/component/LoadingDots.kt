/*
 * Draws animated loading indicators: a row of dots that fills its canvas, a fixed trio of dots,
 * and a bobbing download icon. Both dot indicators share the looping phase from wavePhase and map
 * each dot's sine of that phase to radius, height and alpha. The icon runs its own back-and-forth
 * transition. Each reads the reduced motion flag and then holds vertical movement still, while
 * alpha keeps pulsing.
 */
package com.cyrora.prism.designsystem.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import kotlin.math.PI
import kotlin.math.sin

private const val WAVE_MS = 1100

@Composable
private fun wavePhase(): Float {
    val t = rememberInfiniteTransition(label = "wave")
    // Linear easing with the default restart mode climbs from 0 to 2π every WAVE_MS; sin is equal
    // at both ends, so the jump back is seamless.
    val p by t.animateFloat(
        0f,
        (2 * PI).toFloat(),
        infiniteRepeatable(tween(WAVE_MS, easing = LinearEasing)),
        label = "wavePhase",
    )
    return p
}

/**
 * A row of sine-phased dots rising and falling in a wave.
 */
@Composable
fun DotWave(
    color: Color,
    modifier: Modifier = Modifier,
    dotSize: Dp = 5.dp,
    gap: Dp = 7.dp,
    lift: Dp = 9.dp,
) {
    val reduced = LocalPrismMotion.current.reduced
    val phase = wavePhase()
    Canvas(modifier) {
        val d = dotSize.toPx()
        val g = gap.toPx()
        val liftPx = lift.toPx()
        val pitch = d + g
        // Counts dots that fit, never fewer than three; e.g. width 100px, d 5, g 7: pitch 12,
        // 107/12 gives 8 dots, total 89, startX 8.
        val n = (((size.width + g) / pitch).toInt()).coerceAtLeast(3)
        val total = n * pitch - g
        val startX = (size.width - total) / 2f + d / 2f
        val cy = size.height / 2f
        for (i in 0 until n) {
            // Phase steps of 4π/n spread two full wavelengths across the row; s is normalized to
            // 0..1.
            val s = (sin(phase - (4 * PI / n).toFloat() * i) + 1f) / 2f
            val r = d / 2f * (0.7f + s * 0.6f)
            val y = if (reduced) cy else cy - liftPx * s
            // Reduced motion narrows the alpha swing to 0.45–0.85, against 0.35–1 otherwise.
            val a = if (reduced) 0.45f + s * 0.4f else 0.35f + s * 0.65f
            drawCircle(color.copy(alpha = color.alpha * a), r, Offset(startX + i * pitch, y))
        }
    }
}

/** Three dots lifting in a wave. */
@Composable
fun LoadingDots(color: Color, modifier: Modifier = Modifier, size: Dp = 20.dp) {
    val reduced = LocalPrismMotion.current.reduced
    val phase = wavePhase()
    Canvas(modifier.size(size)) {
        // Geometry follows the canvas's measured size, not the requested Dp size
        val r = this.size.width / 10f
        val spread = this.size.width / 3.4f
        val cx = this.size.width / 2f
        val cy = this.size.height / 2f
        for (i in -1..1) {
            // Each dot lags the one to its left by 1.1 radians.
            val s = (sin(phase - (i + 1) * 1.1f) + 1f) / 2f
            // Lift runs from −0.8r to +0.8r, so the dots move around the vertical centre.
            val lift = if (reduced) 0f else r * 1.6f * s - r * 0.8f
            drawCircle(
                color.copy(alpha = color.alpha * (0.4f + s * 0.6f)),
                r * (0.85f + s * 0.3f),
                Offset(cx + i * spread, cy - lift),
            )
        }
    }
}

/** The download icon gently bobbing. */
@Composable
fun DownloadingIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    size: Dp = 20.dp,
    contentDescription: String = "Downloading",
) {
    val reduced = LocalPrismMotion.current.reduced
    val t = rememberInfiniteTransition(label = "dl")
    val bob by t.animateFloat(0f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "bob")
    Box(modifier.size(size), contentAlignment = Alignment.Center) {
        PrismIconImage(
            PrismIcon.Download,
            contentDescription,
            Modifier.graphicsLayer {
                // bob reverses every 700 ms, moving the icon ±9% of its size and fading alpha
                // between 0.55 and 1.
                if (!reduced) translationY = (bob - 0.5f) * size.toPx() * 0.18f
                alpha = 0.55f + bob * 0.45f
            },
            tint = tint,
            size = size,
        )
    }
}
