package com.cyrora.prism.ui.nowplaying

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.cyrora.prism.playback.PlayerConnection
import kotlin.coroutines.cancellation.CancellationException

// Look for this episode on YouTube and tell whether it was found; a failure
// counts as not found.
internal class YouTubeFinder(
  private val context: Context,
  private val finding: MutableState<Boolean>,
  private val player: PlayerConnection,
) {
  suspend operator fun invoke() {
    // The flag stays set for the whole search and is cleared before the toast.
    finding.value = true
    // runCatching turns any other failure into false, so finding is always reset and the not-found
    // toast shows; cancellation resets finding and is passed on.
    val found =
      runCatching { player.findOnYouTube() }
        .onFailure {
          if (it is CancellationException) {
            finding.value = false
            throw it
          }
        }
        .getOrDefault(false)
    finding.value = false
    val message =
      if (found) {
        "Found it on YouTube — switching over"
      } else {
        "Couldn't find this episode on YouTube"
      }
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
  }
}
