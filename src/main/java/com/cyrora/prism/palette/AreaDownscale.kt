package com.cyrora.prism.palette

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Renders a decoded bitmap to a fixed N×N RGB grid by **area-weighted**
 * downscaling: each output cell averages every source pixel it covers, weighted
 * by sub-pixel coverage.
 */
internal object AreaDownscale {
    /**
     * Downscale a packed-ARGB bitmap to size × size RGB f64 in [0, 1] (row-major,
     * 3 channels). [width]/[height]/[argb] describe the decoded source pixels.
     */
    fun downscale(argb: IntArray, width: Int, height: Int, size: Int = 80): DoubleArray {
        require(width > 0 && height > 0) { "Empty image" }
        require(argb.size >= width * height) { "Pixel buffer too small" }
        val out = DoubleArray(size * size * 3)
        // Steps may be fractional. For example, width 200 at size 80 gives sx = 2.5, so boundary
        // pixels are split between two cells.
        val sx = width.toDouble() / size
        val sy = height.toDouble() / size
        for (i in 0 until size) {
            val y0 = i * sy
            val y1 = y0 + sy
            val yStart = floor(y0).toInt()
            // Clamped because ceil(y1) can land one past the last row through floating-point
            // rounding.
            val yEnd = min(height, ceil(y1).toInt())
            for (j in 0 until size) {
                val x0 = j * sx
                val x1 = x0 + sx
                val xStart = floor(x0).toInt()
                val xEnd = min(width, ceil(x1).toInt())
                var r = 0.0
                var g = 0.0
                var b = 0.0
                var wSum = 0.0
                for (py in yStart until yEnd) {
                    // This is the vertical overlap of the cell with this pixel row. Partial rows
                    // get fractional weight.
                    val hy = min(y1, py.toDouble() + 1) - max(y0, py.toDouble())
                    // The floor/ceil bounds can include a pixel the cell only touches at an edge.
                    // Zero overlap adds nothing.
                    if (hy <= 0.0) continue
                    val rowBase = py * width
                    for (px in xStart until xEnd) {
                        val wx = min(x1, px.toDouble() + 1) - max(x0, px.toDouble())
                        if (wx <= 0.0) continue
                        val pixel = argb[rowBase + px]
                        // Weight each pixel by its opacity, so transparent pixels count as black.
                        val w = wx * hy
                        val alpha = ((pixel ushr 24) and 0xff) / 255.0
                        r += (((pixel shr 16) and 0xff) * alpha) * w
                        g += (((pixel shr 8) and 0xff) * alpha) * w
                        b += ((pixel and 0xff) * alpha) * w
                        wSum += w
                    }
                }
                val idx = (i * size + j) * 3
                // A cell with no weighted pixels is left at 0.0, which is black.
                if (wSum > 0.0) {
                    out[idx] = r / wSum / 255.0
                    out[idx + 1] = g / wSum / 255.0
                    out[idx + 2] = b / wSum / 255.0
                }
            }
        }
        return out
    }
}
