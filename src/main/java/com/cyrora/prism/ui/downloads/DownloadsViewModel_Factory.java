/*
 * Builds a DownloadsViewModel from download, podcast and settings repositories supplied through
 * providers. create stores the three providers. Each get call asks every provider for a value and
 * hands the results to newInstance, which runs the constructor. newInstance can also be used
 * directly when the repositories are already available, skipping the providers.
 */
package com.cyrora.prism.ui.downloads;

import com.cyrora.prism.data.repo.DownloadRepository;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DownloadsViewModel_Factory implements Factory<DownloadsViewModel> {
  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<SettingsRepository> settingsProvider;

  /**
   * Private, so instances come only through create.
   */
  private DownloadsViewModel_Factory(Provider<DownloadRepository> downloadsProvider,
      Provider<PodcastRepository> podcastsProvider, Provider<SettingsRepository> settingsProvider) {
    this.downloadsProvider = downloadsProvider;
    this.podcastsProvider = podcastsProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DownloadsViewModel get() {
    // Nothing is cached here, so every call asks each provider again and constructs a fresh view
    // model.
    return newInstance(downloadsProvider.get(), podcastsProvider.get(), settingsProvider.get());
  }

  public static DownloadsViewModel_Factory create(
      Provider<DownloadRepository> downloadsProvider, Provider<PodcastRepository> podcastsProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new DownloadsViewModel_Factory(downloadsProvider, podcastsProvider, settingsProvider);
  }

  public static DownloadsViewModel newInstance(DownloadRepository downloads,
      PodcastRepository podcasts, SettingsRepository settings) {
    // Arguments follow the constructor's order of downloads, podcasts, settings. The three types
    // differ, so a swap would fail to compile.
    return new DownloadsViewModel(downloads, podcasts, settings);
  }
}
