/*
 * Runs the supplied close callback whenever a tap lands within the attached pointer area.
 */
package com.cyrora.prism.ui.nowplaying

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class CloseOnTapHandler(private val onClose: () -> Unit) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // This keeps listening for gestures, so each tap calls onClose, not just the first.
    detectTapGestures(onTap = { onClose() })
  }
}
