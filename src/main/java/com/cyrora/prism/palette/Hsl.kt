/*
 * Immutable hue, saturation and lightness triple with value equality, returned by HslMath.
 */
package com.cyrora.prism.palette

internal data class Hsl(val h: Double, val s: Double, val l: Double)
