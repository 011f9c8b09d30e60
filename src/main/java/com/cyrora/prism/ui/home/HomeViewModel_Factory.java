/*
 * Builds HomeViewModel from four providers. create stores them, and each get call resolves every
 * provider once and passes the values through newInstance to the constructor. The factory itself
 * caches nothing, so each get returns a new view model.
 */
package com.cyrora.prism.ui.home;

import com.cyrora.prism.data.repo.DiscoverRepository;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.repo.QueueRepository;
import com.cyrora.prism.data.repo.YouTubeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<QueueRepository> queueProvider;

  private final Provider<YouTubeRepository> youtubeProvider;

  private final Provider<DiscoverRepository> chartsProvider;

  /**
   * Private, so callers must use create. It only stores the providers and resolves nothing yet.
   */
  private HomeViewModel_Factory(Provider<PodcastRepository> podcastsProvider,
      Provider<QueueRepository> queueProvider, Provider<YouTubeRepository> youtubeProvider,
      Provider<DiscoverRepository> chartsProvider) {
    this.podcastsProvider = podcastsProvider;
    this.queueProvider = queueProvider;
    this.youtubeProvider = youtubeProvider;
    this.chartsProvider = chartsProvider;
  }

  @Override
  public HomeViewModel get() {
    // Arguments follow the constructor's parameter order. chartsProvider supplies the
    // DiscoverRepository passed as charts. If any provider throws, no view model is returned.
    return newInstance(podcastsProvider.get(), queueProvider.get(), youtubeProvider.get(), chartsProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<PodcastRepository> podcastsProvider,
      Provider<QueueRepository> queueProvider, Provider<YouTubeRepository> youtubeProvider,
      Provider<DiscoverRepository> chartsProvider) {
    return new HomeViewModel_Factory(podcastsProvider, queueProvider, youtubeProvider, chartsProvider);
  }

  /**
   * Builds the view model directly from dependencies that are already resolved, skipping providers
   * entirely.
   */
  public static HomeViewModel newInstance(PodcastRepository podcasts, QueueRepository queue,
      YouTubeRepository youtube, DiscoverRepository charts) {
    return new HomeViewModel(podcasts, queue, youtube, charts);
  }
}
