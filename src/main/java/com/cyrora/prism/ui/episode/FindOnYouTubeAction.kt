/*
 * Turns EpisodeViewModel.findOnYouTube() into a no-argument function object that can be passed as
 * a callback.
 */
package com.cyrora.prism.ui.episode

internal class FindOnYouTubeAction(private val receiver: EpisodeViewModel) : () -> Unit {
  override fun invoke() {
    receiver.findOnYouTube()
  }
}
