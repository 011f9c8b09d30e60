/*
 * Builds a DiscoverViewModel from a PodcastRepository and a DiscoverRepository supplied through
 * providers. create stores both providers. get asks each provider for a value on every call and
 * passes the pair to newInstance, which runs the constructor. newInstance can be called directly
 * when both repositories are already at hand.
 */
package com.cyrora.prism.ui.discover;

import com.cyrora.prism.data.repo.DiscoverRepository;
import com.cyrora.prism.data.repo.PodcastRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DiscoverViewModel_Factory implements Factory<DiscoverViewModel> {
  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<DiscoverRepository> chartsProvider;

  /**
   * Private, so instances come only through create.
   */
  private DiscoverViewModel_Factory(Provider<PodcastRepository> podcastsProvider,
      Provider<DiscoverRepository> chartsProvider) {
    this.podcastsProvider = podcastsProvider;
    this.chartsProvider = chartsProvider;
  }

  @Override
  public DiscoverViewModel get() {
    // Nothing is cached, so each call yields a new view model.
    return newInstance(podcastsProvider.get(), chartsProvider.get());
  }

  public static DiscoverViewModel_Factory create(Provider<PodcastRepository> podcastsProvider,
      Provider<DiscoverRepository> chartsProvider) {
    return new DiscoverViewModel_Factory(podcastsProvider, chartsProvider);
  }

  public static DiscoverViewModel newInstance(PodcastRepository podcasts,
      DiscoverRepository charts) {
    return new DiscoverViewModel(podcasts, charts);
  }
}
