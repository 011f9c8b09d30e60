/*
 * Runs a segment refresh with a checking flag raised, then reports the result in a short toast.
 */
package com.cyrora.prism.ui.nowplaying

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.cyrora.prism.playback.PlayerConnection

// Re-pull SponsorBlock segments and tell whether any were found; a failure
// counts as none.
internal class SegmentRefresher(
  private val context: Context,
  private val checkingSegments: MutableState<Boolean>,
  private val player: PlayerConnection,
) {
  suspend operator fun invoke() {
    checkingSegments.value = true
    // Any exception, cancellation included, yields 0, so the flag is still cleared.
    val total = runCatching { player.refreshSegments() }.getOrDefault(0)
    checkingSegments.value = false
    // A total of 1 gives "segment", 3 gives "segments"; 0 or below gives the fallback.
    val message =
      if (total > 0) {
        "Found $total SponsorBlock segment${if (total == 1) "" else "s"}"
      } else {
        "Still no SponsorBlock segments"
      }
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
  }
}
