/*
 * Builds LibraryViewModel from a podcast repository and a settings repository. create stores both
 * providers, and each get call resolves each provider once and passes the results through
 * newInstance to the constructor. A new view model is returned on every get call.
 */
package com.cyrora.prism.ui.library;

import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private LibraryViewModel_Factory(Provider<PodcastRepository> podcastsProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.podcastsProvider = podcastsProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LibraryViewModel get() {
    // Podcasts come before settings, matching the constructor. A provider that throws stops
    // construction.
    return newInstance(podcastsProvider.get(), settingsProvider.get());
  }

  public static LibraryViewModel_Factory create(Provider<PodcastRepository> podcastsProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new LibraryViewModel_Factory(podcastsProvider, settingsProvider);
  }

  /**
   * Builds the view model from dependencies already resolved, without using providers.
   */
  public static LibraryViewModel newInstance(PodcastRepository podcasts,
      SettingsRepository settings) {
    return new LibraryViewModel(podcasts, settings);
  }
}
