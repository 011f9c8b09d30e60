package com.cyrora.prism.ui.nowplaying

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * It holds no state, so a single object can serve every sheet.
 */
internal object SheetBodyTapHandler : PointerInputEventHandler {
  // Swallows taps on the sheet body without acting on them.
  override suspend fun PointerInputScope.invoke() {
    detectTapGestures(onTap = {})
  }
}
