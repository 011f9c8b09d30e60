package com.cyrora.prism.ui.nowplaying

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * It holds no state, so one object is shared. Drag amounts are ignored.
 */
internal object DragConsumeHandler : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // Consume every drag change so it isn't handled elsewhere.
    detectDragGestures { change, _ -> change.consume() }
  }
}
