/*
 * Declares one hook that takes a PrismPlaybackService and injects its dependencies into it.
 */
package com.cyrora.prism.playback;

public interface PrismPlaybackService_GeneratedInjector {
  void injectPrismPlaybackService(PrismPlaybackService prismPlaybackService);
}
