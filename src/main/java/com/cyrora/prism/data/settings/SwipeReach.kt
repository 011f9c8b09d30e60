/*
 * Swipe distance presets, each pairing a label with a fraction.
 */
package com.cyrora.prism.data.settings

enum class SwipeReach(val label: String, val fraction: Float) {
    SHORT("Short", 0.30f), MEDIUM("Medium", 0.45f), LONG("Long", 0.60f),
}
