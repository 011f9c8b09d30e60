/*
 * A one-String function that passes its argument unchanged to EpisodeViewModel.setVideoQuery() on
 * each call.
 */
package com.cyrora.prism.ui.episode

internal class SetVideoQueryAction(private val receiver: EpisodeViewModel) : (String) -> Unit {
  override fun invoke(p1: String) = receiver.setVideoQuery(p1)
}
