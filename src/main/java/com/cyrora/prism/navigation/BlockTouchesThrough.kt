package com.cyrora.prism.navigation

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Swallows every pointer event so touches don't reach what lies beneath. */
internal object BlockTouchesThrough : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // The loop never returns, so this runs until the pointer input coroutine is cancelled.
            while (true) awaitPointerEvent()
        }
    }
}
