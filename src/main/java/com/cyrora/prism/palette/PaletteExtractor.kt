package com.cyrora.prism.palette

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Pure Kotlin color extractor. No `android.graphics.Bitmap` import — the bitmap → `IntArray`
 * step lives at the call site.
 *
 * Algorithm:
 *  1. **Area-average downscale** via [AreaDownscale] with a target size of [SAMPLE_SIZE].
 *  2. **Bin accumulation**: each pixel contributes the weight `s² · (1 − 1.3 · |l − 0.5|)` to a
 *     10°-wide hue bin (36 bins); pixels with non-positive weight are skipped. Parallel slots
 *     accumulate its circular hue vector (`cos`, `sin`) and its weighted saturation.
 *  3. **Top bin** by summed weight (ties go to the lower bin). **Distinct neighbor bin** = the
 *     heaviest non-top bin whose hue is more than 45° from the top hue, searched only among bins
 *     with at least 0.5% of the top bin's weight.
 *  4. **Top bin hue** = `atan2(Σsin, Σcos)`. Accent = `hslToArgb(topHue, satClamp(meanS), L 0.58)`.
 *  5. **Neighbor hue** = `atan2(Σsin, Σcos)` of the chosen bin. Neighbor accent =
 *     `(neighborHue, 78%, 62%)`. If no distinct bin exists (typically a near-monochrome image),
 *     `neighborHue = (topHue + 150°) mod 360°` and `accent2IsFallback = true` — Analysis-only,
 *     not on the final [Palette]. Same H/S/L as the non-fallback path.
 *  6. [Palette.origin] = `EXTRACTED`. [fromTitle] produces `TITLE_HASH` palettes.
 */
object PaletteExtractor {
    /**
     * PaletteCache keys include this value, so bumping it makes every stored palette a miss.
     */
    const val ALGORITHM_VERSION = 1

    /** Target size passed to the area-average downscale. */
    const val SAMPLE_SIZE: Int = 80
    const val BIN_COUNT: Int = 36
    const val ACCENT2_MIN_HUE_DISTANCE: Double = 45.0
    const val ACCENT2_MIN_WEIGHT_RATIO: Double = 0.005
    const val ACCENT2_FALLBACK_OFFSET: Double = 150.0

    const val ACCENT_SAT_BOOST: Double = 1.35
    const val ACCENT_SAT_MIN: Double = 0.60
    const val ACCENT_SAT_MAX: Double = 0.92
    const val ACCENT_LIGHTNESS: Double = 0.58
    const val DEEP_SAT_MIN: Double = 0.35
    const val DEEP_SAT_MAX: Double = 0.75
    const val DEEP_LIGHTNESS: Double = 0.13

    const val ACCENT2_LIGHTNESS: Double = 0.62
    const val ACCENT2_SAT: Double = 0.78

    /**
     * Extract a [Palette] from an ARGB `IntArray` and its source width/height. Returns null when
     * the downscaled sample is empty or has no pixel with positive weight.
     */
    fun extract(argb: IntArray, width: Int, height: Int): Palette? {
        val rgbSample = AreaDownscale.downscale(argb, width, height, SAMPLE_SIZE)
        return extractFromSample(rgbSample)
    }

    /** Lower-level entry for callers that build their own R,G,B doubles. */
    fun extractFromSample(rgb: DoubleArray): Palette? = analyze(rgb)?.let { it.toPalette() }

    /**
     * Per-image diagnostic record. Surfaces the dominant-bin and distinct-bin signals
     * alongside the final Palette's hues.
     */
    data class Analysis(
        val accentHue: Double,
        val binSaturation: Double,
        val accent2Hue: Double,
        val accent2IsFallback: Boolean,
        val avgL: Double,
    )

    /** Returns null for an empty input or when no pixel has positive weight. */
    fun analyze(rgb: DoubleArray): Analysis? {
        val n = rgb.size / 3
        if (n == 0) return null

        val binWeight = DoubleArray(BIN_COUNT)
        val sumCos = DoubleArray(BIN_COUNT)
        val sumSin = DoubleArray(BIN_COUNT)
        val sumSat = DoubleArray(BIN_COUNT)
        var totalL = 0.0
        for (i in 0 until n) {
            val r = rgb[3 * i]
            val g = rgb[3 * i + 1]
            val b = rgb[3 * i + 2]
            val hsl = HslMath.rgbToHsl(r, g, b)
            totalL += hsl.l
            // The lightness factor falls from 1.0 at l=0.5 to 0.35 at l=0 or 1. Only zero
            // saturation gives a zero weight. Example: s=0.5 and l=0.8 give 0.25·0.61 = 0.1525.
            val w = hsl.s * hsl.s * (1.0 - abs(hsl.l - 0.5) * 1.3)
            if (w <= 0.0) continue
            // coerceIn keeps a hue of 360 or more in the last bin instead of indexing past the
            // array.
            val bin = (hsl.h / 10.0).toInt().coerceIn(0, BIN_COUNT - 1)
            val rad = hsl.h * PI / 180.0
            binWeight[bin] += w
            sumCos[bin] += w * cos(rad)
            sumSin[bin] += w * sin(rad)
            sumSat[bin] += w * hsl.s
        }
        /**
         * The average covers every sampled pixel, including those skipped for weight.
         */
        val avgL = totalL / n

        val ranking = (0 until BIN_COUNT).sortedWith(compareByDescending<Int> { binWeight[it] }.thenBy { it })
        val top = ranking.first()
        /**
         * This fires only when every pixel had zero weight, for example an all-gray image.
         */
        if (binWeight[top] <= 0.0) return null
        /**
         * The weighted circular mean gives the exact hue inside the bin rather than its 10° step.
         */
        val accentHue = circularMeanHue(sumCos, sumSin, top)
        val binSaturation = sumSat[top] / binWeight[top]

        val topWeight = binWeight[top]
        val min2 = topWeight * ACCENT2_MIN_WEIGHT_RATIO
        var neighborHue: Double? = null
        for (b in ranking.drop(1)) {
            if (binWeight[b] <= 0.0) break
            // The ranking is by descending weight, so once one bin falls below the threshold,
            // every later bin does too.
            if (binWeight[b] < min2) break
            val hue = circularMeanHue(sumCos, sumSin, b)
            // The first bin that passes is the heaviest distinct one. Bins whose mean hue is
            // within 45° of the accent are skipped.
            if (HslMath.hueDistance(hue, accentHue) > ACCENT2_MIN_HUE_DISTANCE) {
                neighborHue = hue
                break
            }
        }
        val accent2Fallback = neighborHue == null
        /**
         * Example: an accentHue of 300 gives (150 + 300) mod 360 = 90.
         */
        val accent2Hue = neighborHue ?: HslMath.normalizeHue(ACCENT2_FALLBACK_OFFSET + accentHue)

        return Analysis(accentHue, binSaturation, accent2Hue, accent2Fallback, avgL)
    }

    private fun circularMeanHue(sumCos: DoubleArray, sumSin: DoubleArray, bin: Int): Double =
        HslMath.normalizeHue(atan2(sumSin[bin], sumCos[bin]) * 180.0 / PI)

    private fun Analysis.toPalette(): Palette {
        // Example: binSaturation 0.5 gives 0.675. A value of 0.3 is clamped up to 0.60, and 0.8 is
        // clamped down to 0.92.
        val accentSat = (binSaturation * ACCENT_SAT_BOOST).coerceIn(ACCENT_SAT_MIN, ACCENT_SAT_MAX)
        val deepSat = binSaturation.coerceIn(DEEP_SAT_MIN, DEEP_SAT_MAX)
        return Palette(
            accent = HslMath.hslToArgb(accentHue, accentSat, ACCENT_LIGHTNESS),
            accent2 = HslMath.hslToArgb(accent2Hue, ACCENT2_SAT, ACCENT2_LIGHTNESS),
            deep = HslMath.hslToArgb(accentHue, deepSat, DEEP_LIGHTNESS),
            avgL = avgL.toFloat(),
            origin = Palette.Origin.EXTRACTED,
        )
    }

    /**
     * FNV-1a 32-bit hash of the lowercased + trimmed input, modulo 360 → `(topHue, topHue+150°)`,
     * `origin = TITLE_HASH`, `avgL = 0.5f`. Deterministic, pure.
     */
    fun fromTitle(title: String?): Palette {
        val h = titleHue(title.orEmpty())
        return Palette(
            accent = HslMath.hslToArgb(h, ACCENT_SAT_MAX, ACCENT_LIGHTNESS),
            accent2 = HslMath.hslToArgb(h + ACCENT2_FALLBACK_OFFSET, ACCENT2_SAT, ACCENT2_LIGHTNESS),
            deep = HslMath.hslToArgb(h, ACCENT_SAT_MAX.coerceIn(DEEP_SAT_MIN, DEEP_SAT_MAX), DEEP_LIGHTNESS),
            avgL = 0.5f,
            origin = Palette.Origin.TITLE_HASH,
        )
    }

    /** FNV-1a 32-bit hue derivation; see [fromTitle]. */
    fun titleHue(title: String): Double {
        // Trimming and lowercasing give "Title " and "title" the same hue.
        val input = title.trim().lowercase()
        val bytes = input.encodeToByteArray()
        var hash = 0x811c9dc5.toInt()
        for (b in bytes) {
            // Byte is signed, so the mask stops bytes of 0x80 and above from sign-extending. The
            // Int multiply wraps mod 2^32, the arithmetic FNV-1a expects.
            hash = (hash xor (b.toInt() and 0xff)) * 0x01000193
        }
        // Reading the hash as unsigned before the modulo keeps the result in 0..359. A signed Int
        // % 360 could be negative.
        val hPositive = (hash.toLong() and 0xffffffffL) % 360L
        return hPositive.toDouble()
    }
}
