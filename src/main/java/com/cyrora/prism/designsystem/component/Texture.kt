package com.cyrora.prism.designsystem.component

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.theme.PrismColors
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A repeating dot texture.
 *
 * Painted as a single tile rendered to an [ImageBitmap] and reused as a
 * repeating image shader, so only one dot is drawn per cache pass instead of
 * every dot individually.
 */
fun Modifier.halftone(
    dotColor: Color = PrismColors.white.copy(alpha = 0.09f),
    cell: Dp = 7.dp,
    dotRadius: Dp = 1.dp,
    alpha: Float = 0.45f,
    blendMode: BlendMode = BlendMode.SrcOver,
): Modifier = this.drawWithCache {
    // At least 2px keeps the tile from being empty. A dot wider than half the cell is cut at the
    // tile edge.
    val cellPx = cell.toPx().roundToInt().coerceAtLeast(2)
    val tile = ImageBitmap(cellPx, cellPx)
    val tileCanvas = Canvas(tile)
    val radiusPx = dotRadius.toPx()
    tileCanvas.drawCircle(
        center = Offset(cellPx / 2f, cellPx / 2f),
        radius = radiusPx,
        paint = Paint().apply {
            color = dotColor
            isAntiAlias = true
        },
    )
    val brush = ShaderBrush(ImageShader(tile, TileMode.Repeated, TileMode.Repeated))
    onDrawBehind {
        // This alpha multiplies dotColor's own alpha. With the defaults, 0.09 × 0.45 ≈ 0.04
        // effective opacity.
        drawRect(brush = brush, alpha = alpha, blendMode = blendMode)
    }
}

/**
 * A darker halftone dot field, multiply-blended over the content beneath it.
 */
fun Modifier.artHalftone(): Modifier = this.halftone(
    dotColor = Color.Black.copy(alpha = 0.5f),
    cell = 6.dp,
    dotRadius = 1.2.dp,
    alpha = 0.40f,
    blendMode = BlendMode.Multiply,
)

/**
 * A parallel hatching pattern.
 *
 * Lines run at [angleDegrees] and repeat every [period] (center-to-center).
 */
fun Modifier.hatch(
    color: Color,
    angleDegrees: Float = 122f,
    lineWidth: Dp = 1.5.dp,
    period: Dp = 6.dp,
): Modifier = this.drawWithCache {
    // u is the step between successive lines. p = (-uy, ux) is u turned 90°, the direction each
    // line runs.
    val theta = angleDegrees.toDouble() * PI / 180.0
    val ux = sin(theta).toFloat()
    val uy = -cos(theta).toFloat()
    val px = -uy
    val py = ux

    val lineWidthPx = lineWidth.toPx()
    // Keeps a gap of at least 0.5px between strokes so lines never merge. It also keeps periodPx
    // above zero, so the loop below always advances, even when lineWidth is 0.
    val periodPx = period.toPx().coerceAtLeast(lineWidthPx + 0.5f)

    // Half the diagonal: enough to cover the whole rect at any angle.
    val reachX = hypot(size.width.toDouble(), size.height.toDouble()).toFloat() / 2f
    val centerX = size.width / 2f
    val centerY = size.height / 2f

    onDrawBehind {
        val w = size.width
        val h = size.height
        // Clip to the bounds so the lines don't draw outside the element.
        val ctx = drawContext
        val count = ctx.size
        // Restored in finally so the clip cannot leak into later drawing if a draw call throws.
        ctx.canvas.save()
        try {
            ctx.transform.clipRect(0f, 0f, w, h, ClipOp.Intersect)
            var t = -reachX
            // Float % keeps the dividend's sign, so this rounds t up to a multiple of periodPx.
            // With reachX = 50 and periodPx = 6, -50 % 6 = -2 and t becomes -48. Lines therefore
            // sit at fixed multiples of the period from the centre.
            t -= t % periodPx // line up against the periodic sampling
            while (t <= reachX) {
                // Line centered at t along the perpendicular axis.
                val cx = centerX + ux * (t + lineWidthPx / 2f)
                val cy = centerY + uy * (t + lineWidthPx / 2f)
                // Running reachX both ways from a point inside the rect reaches past every edge.
                // The clip trims the excess.
                val x1 = cx - px * reachX
                val y1 = cy - py * reachX
                val x2 = cx + px * reachX
                val y2 = cy + py * reachX
                drawLine(
                    color = color,
                    start = Offset(x1, y1),
                    end = Offset(x2, y2),
                    strokeWidth = lineWidthPx,
                )
                t += periodPx
            }
        } finally {
            ctx.canvas.restore()
            ctx.size = count
        }
    }
}

/**
 * Alternating light and dark vertical bars, each 2.dp wide.
 */
fun Modifier.barHatch(): Modifier = this.drawWithCache {
    val barPx = 2f.dp.toPx()
    val ps = barPx
    onDrawBehind {
        // Clip to the bounds so the bars don't draw outside the element.
        val w = size.width
        val h = size.height
        val ctx = drawContext
        val count = ctx.size
        ctx.canvas.save()
        try {
            ctx.transform.clipRect(0f, 0f, w, h, ClipOp.Intersect)
            // Vertical bars, alternating between light and dark, starting with light.
            var x = 0f
            var dark = false
            // The last bar may extend past the width. The clip trims it.
            while (x < size.width) {
                drawRect(
                    color = if (dark) PrismColors.hatchBarDark else PrismColors.hatchBarLight,
                    topLeft = Offset(x, 0f),
                    size = Size(ps, size.height),
                )
                x += ps
                dark = !dark
            }
        } finally {
            ctx.canvas.restore()
            ctx.size = count
        }
    }
}
