package com.cyrora.prism.ui.episode

/**
 * Calls useYouTube on each invoke, and any value it returns is dropped.
 */
private class UseYouTubeAction(private val receiver: EpisodeViewModel) : () -> Unit {
  override fun invoke() {
    receiver.useYouTube()
  }
}
