/*
 * Converts colours between RGB and HSL and compares hues. rgbToHsl takes channels in [0, 1] and
 * returns hue in degrees with saturation and lightness. argbToHsl unpacks an int's RGB bytes first
 * and ignores alpha, while hslToArgb goes the other way. Every hue passes through normalizeHue,
 * which uses the private floorMod, so negative or oversized angles wrap into [0, 360).
 */
package com.cyrora.prism.palette

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

internal object HslMath {
    fun rgbToHsl(r: Double, g: Double, b: Double): Hsl {
        val mx = max(r, max(g, b))
        val mn = min(r, min(g, b))
        val l = (mx + mn) / 2.0
        val delta = mx - mn
        if (delta <= 0.0) return Hsl(0.0, 0.0, l)

        val denom = 1.0 - abs(2.0 * l - 1.0)
        // Lightness at 0 or 1 makes the denominator vanish, so report grey rather than divide by
        // it.
        if (denom <= 1e-9) return Hsl(0.0, 0.0, l)

        val s = (delta / denom).coerceAtMost(1.0)

        val hRaw = when (mx) {
            // Wraps negatives: r=1, g=0, b=0.5 gives -0.5, folded to 5.5, hence 330 degrees.
            r -> floorMod((g - b) / delta, 6.0)
            g -> (b - r) / delta + 2.0
            else -> (r - g) / delta + 4.0
        }
        return Hsl(normalizeHue(hRaw * 60.0), s, l)
    }

    fun argbToHsl(argb: Int): Hsl = rgbToHsl(
        ((argb shr 16) and 0xFF) / 255.0,
        ((argb shr 8) and 0xFF) / 255.0,
        (argb and 0xFF) / 255.0,
    )

    /** h ∈ [0, 360), s/l ∈ [0, 1]. Returns an opaque ARGB int. */
    fun hslToArgb(h: Double, s: Double, l: Double): Int {
        val hn = normalizeHue(h)
        val c = (1.0 - abs(2.0 * l - 1.0)) * s
        val x = c * (1.0 - abs(floorMod(hn / 60.0, 2.0) - 1.0))
        val m = l - c / 2.0

        val (r, g, b) = when {
            hn < 60.0 -> Triple(c, x, 0.0)
            hn < 120.0 -> Triple(x, c, 0.0)
            hn < 180.0 -> Triple(0.0, c, x)
            hn < 240.0 -> Triple(0.0, x, c)
            hn < 300.0 -> Triple(x, 0.0, c)
            else -> Triple(c, 0.0, x)
        }

        fun channel(v: Double): Int = ((v + m) * 255.0).roundToInt().coerceIn(0, 255)

        // Alpha is fixed at 0xFF.
        return (0xFF shl 24) or (channel(r) shl 16) or (channel(g) shl 8) or channel(b)
    }

    /** Shortest distance between two hue angles on the wheel, in degrees. */
    fun hueDistance(a: Double, b: Double): Double {
        val d = abs(normalizeHue(a) - normalizeHue(b))
        // Going the other way round the wheel may be shorter: 350 and 10 give 20, not 340.
        return min(d, 360.0 - d)
    }

    /** Normalize h to [0, 360). */
    fun normalizeHue(h: Double): Double {
        val m = floorMod(h, 360.0)
        // A tiny negative such as -1e-20 folds to exactly 360.0 in doubles, so map that to 0.
        return if (m >= 360.0) 0.0 else m
    }

    // Kotlin's `%` truncates toward zero, so a negative dividend would stay negative.
    // Fold the truncated remainder up into [0, m) when it is negative.
    private fun floorMod(a: Double, m: Double): Double {
        val r = a % m
        return if (r < 0.0) r + m else r
    }
}
