/*
 * Builds an EpisodeSwipeViewModel from four repositories supplied through providers. create stores
 * the providers. Each get call asks every provider for a value and hands the four results to
 * newInstance, which calls the constructor in the order settings, queue, downloads, podcasts.
 * newInstance can also be used directly when the repositories are already available, skipping the
 * providers.
 */
package com.cyrora.prism.ui.components;

import com.cyrora.prism.data.repo.DownloadRepository;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.repo.QueueRepository;
import com.cyrora.prism.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EpisodeSwipeViewModel_Factory implements Factory<EpisodeSwipeViewModel> {
  private final Provider<SettingsRepository> settingsRepoProvider;

  private final Provider<QueueRepository> queueProvider;

  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<PodcastRepository> podcastsProvider;

  /**
   * Private, so instances come only through create.
   */
  private EpisodeSwipeViewModel_Factory(Provider<SettingsRepository> settingsRepoProvider,
      Provider<QueueRepository> queueProvider, Provider<DownloadRepository> downloadsProvider,
      Provider<PodcastRepository> podcastsProvider) {
    this.settingsRepoProvider = settingsRepoProvider;
    this.queueProvider = queueProvider;
    this.downloadsProvider = downloadsProvider;
    this.podcastsProvider = podcastsProvider;
  }

  @Override
  public EpisodeSwipeViewModel get() {
    // Nothing is cached here, so every call asks each provider again and constructs a fresh view
    // model.
    return newInstance(settingsRepoProvider.get(), queueProvider.get(), downloadsProvider.get(), podcastsProvider.get());
  }

  public static EpisodeSwipeViewModel_Factory create(
      Provider<SettingsRepository> settingsRepoProvider, Provider<QueueRepository> queueProvider,
      Provider<DownloadRepository> downloadsProvider,
      Provider<PodcastRepository> podcastsProvider) {
    return new EpisodeSwipeViewModel_Factory(settingsRepoProvider, queueProvider, downloadsProvider, podcastsProvider);
  }

  public static EpisodeSwipeViewModel newInstance(SettingsRepository settingsRepo,
      QueueRepository queue, DownloadRepository downloads, PodcastRepository podcasts) {
    // Argument order follows the constructor's parameter order. The four types all differ, so a
    // swapped argument would fail to compile.
    return new EpisodeSwipeViewModel(settingsRepo, queue, downloads, podcasts);
  }
}
