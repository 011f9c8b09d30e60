/*
 * Constructs StatsViewModel from a stats repository and a podcast repository. The create method
 * stores both providers. Each get() resolves them in that order and passes the results through
 * newInstance to the constructor. Nothing is cached here, so any reuse of dependencies or view
 * models comes from how the providers are bound.
 */
package com.cyrora.prism.ui.stats;

import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.repo.StatsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StatsViewModel_Factory implements Factory<StatsViewModel> {
  private final Provider<StatsRepository> statsProvider;

  private final Provider<PodcastRepository> podcastsProvider;

  private StatsViewModel_Factory(Provider<StatsRepository> statsProvider,
      Provider<PodcastRepository> podcastsProvider) {
    this.statsProvider = statsProvider;
    this.podcastsProvider = podcastsProvider;
  }

  @Override
  public StatsViewModel get() {
    return newInstance(statsProvider.get(), podcastsProvider.get());
  }

  public static StatsViewModel_Factory create(Provider<StatsRepository> statsProvider,
      Provider<PodcastRepository> podcastsProvider) {
    return new StatsViewModel_Factory(statsProvider, podcastsProvider);
  }

  public static StatsViewModel newInstance(StatsRepository stats, PodcastRepository podcasts) {
    return new StatsViewModel(stats, podcasts);
  }
}
