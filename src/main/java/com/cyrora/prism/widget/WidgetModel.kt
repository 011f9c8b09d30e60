/*
 * Immutable value holding two strings, an optional artwork bitmap, a playing flag and two
 * integers.
 */
package com.cyrora.prism.widget

import android.graphics.Bitmap

internal data class WidgetModel(
    val title: String,
    val show: String,
    val art: Bitmap?,
    val playing: Boolean,
    val deep: Int,
    val accent: Int,
)
