package com.cyrora.prism.designsystem.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

import com.cyrora.prism.designsystem.theme.LocalPrismMotion

/**
 * The animated play/pause glyph: two quads that morph from the halves of the
 * play triangle into the two pause bars, with a rotation accent that is zero at
 * the endpoints and peaks at the midpoint. The morph springs with overshoot;
 * under reduced motion it uses a very stiff spring and no rotation. Pass a null
 * [contentDescription] when the host already labels play/pause.
 */
@Composable
fun PlayPauseIcon(
    playing: Boolean,
    tint: Color,
    size: Dp,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    val motion = LocalPrismMotion.current
    // Targets 1 when playing. Damping 0.55 lets morph run briefly past 0 or 1, while the reduced
    // spring keeps the default no-bounce damping.
    val morph by animateFloatAsState(
        targetValue = if (playing) 1f else 0f,
        animationSpec = if (motion.reduced) spring(stiffness = 4000f) else spring(dampingRatio = 0.55f, stiffness = 520f),
        label = "playPause",
    )

    // The two bar quads (left, right), tweened between the play and pause shapes each frame.
    val pause = remember { Path() }
    val play = remember { Path() }

    // Apply the label only when present.
    val semanticsModifier =
        if (contentDescription != null) Modifier.semantics { this.contentDescription = contentDescription } else Modifier
    Canvas(modifier.size(size).then(semanticsModifier)) {
        // Grid unit: a 48 px canvas gives u = 2, so vertex (8, 5) lands at (16, 10).
        val u = this.size.minDimension / 24f

        // At morph 0.5, (8, 5) toward (6, 5) gives (7, 5); overshoot carries points past the bar
        // shape.
        fun lerp(from: Offset, to: Offset): Offset {
            val t = morph
            return Offset(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t)
        }

        // Reset first, since the remembered paths are rebuilt every frame and would otherwise
        // accumulate.
        fun quad(p: Path, v0: Offset, v1: Offset, v2: Offset, v3: Offset) {
            p.reset()
            p.moveTo(v0.x * u, v0.y * u)
            p.lineTo(v1.x * u, v1.y * u)
            p.lineTo(v2.x * u, v2.y * u)
            p.lineTo(v3.x * u, v3.y * u)
            p.close()
        }

        // Vertices on a 24-unit grid: the play triangle at morph 0, the pause bars at morph 1.
        quad(
            pause,
            lerp(Offset(8f, 5f), Offset(6f, 5f)),
            lerp(Offset(13.5f, 8.5f), Offset(10f, 5f)),
            lerp(Offset(13.5f, 15.5f), Offset(10f, 19f)),
            lerp(Offset(8f, 19f), Offset(6f, 19f)),
        )
        // At morph 0 its last two points meet at (19, 12), the triangle tip, and its edge at x
        // 13.5 matches the first quad's.
        quad(
            play,
            lerp(Offset(13.5f, 8.5f), Offset(14f, 5f)),
            lerp(Offset(19f, 12f), Offset(18f, 5f)),
            lerp(Offset(19f, 12f), Offset(18f, 19f)),
            lerp(Offset(13.5f, 15.5f), Offset(14f, 19f)),
        )

        // Peaks at morph 0.5: 0.25 × 90 × 1.2 = 27 degrees.
        val accent = if (motion.reduced) 0f else (morph * (1f - morph)) * 90f * 1.2f
        val stroke = Stroke(1.6f * u, join = StrokeJoin.Round)

        val w = this@Canvas
        val center = w.center
        val drawContext = w.drawContext
        val saved = drawContext.size
        drawContext.canvas.save()
        // Restore runs even if drawing throws, so the rotation never carries into later draws.
        try {
            drawContext.transform.rotate(accent, center)
            drawPath(pause, tint)
            drawPath(pause, tint, style = stroke)
            drawPath(play, tint)
            drawPath(play, tint, style = stroke)
        } finally {
            drawContext.canvas.restore()
            drawContext.size = saved
        }
    }
}
