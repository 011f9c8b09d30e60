/*
 * Builds ShowViewModel instances for dependency injection. The factory keeps one Provider for each
 * constructor argument. Each get() call pulls a value from every provider and hands them to
 * newInstance, which calls the ShowViewModel constructor. The factory caches nothing, so whether
 * the handle and the repositories are shared or new on each call depends on how each Provider is
 * bound elsewhere. The constructor is private, so the only way to wire a factory is create.
 */
package com.cyrora.prism.ui.show;

import androidx.lifecycle.SavedStateHandle;

import com.cyrora.prism.data.repo.DownloadRepository;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.repo.QueueRepository;
import com.cyrora.prism.data.repo.YouTubeRepository;
import com.cyrora.prism.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShowViewModel_Factory implements Factory<ShowViewModel> {
  /**
   * The six provider fields are set once in the constructor and read on every get(). Their order
   * follows the ShowViewModel constructor parameters.
   */
  private final Provider<SavedStateHandle> handleProvider;

  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<YouTubeRepository> youtubeProvider;

  private final Provider<QueueRepository> queueProvider;

  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<SettingsRepository> settingsRepoProvider;

  private ShowViewModel_Factory(Provider<SavedStateHandle> handleProvider,
      Provider<PodcastRepository> podcastsProvider, Provider<YouTubeRepository> youtubeProvider,
      Provider<QueueRepository> queueProvider, Provider<DownloadRepository> downloadsProvider,
      Provider<SettingsRepository> settingsRepoProvider) {
    this.handleProvider = handleProvider;
    this.podcastsProvider = podcastsProvider;
    this.youtubeProvider = youtubeProvider;
    this.queueProvider = queueProvider;
    this.downloadsProvider = downloadsProvider;
    this.settingsRepoProvider = settingsRepoProvider;
  }

  @Override
  public ShowViewModel get() {
    // Java evaluates arguments left to right, so the providers are called in this order. If one
    // throws, the later providers are never called and no view model is built.
    return newInstance(handleProvider.get(), podcastsProvider.get(), youtubeProvider.get(), queueProvider.get(), downloadsProvider.get(), settingsRepoProvider.get());
  }

  public static ShowViewModel_Factory create(Provider<SavedStateHandle> handleProvider,
      Provider<PodcastRepository> podcastsProvider, Provider<YouTubeRepository> youtubeProvider,
      Provider<QueueRepository> queueProvider, Provider<DownloadRepository> downloadsProvider,
      Provider<SettingsRepository> settingsRepoProvider) {
    return new ShowViewModel_Factory(handleProvider, podcastsProvider, youtubeProvider, queueProvider, downloadsProvider, settingsRepoProvider);
  }

  /**
   * This is static, so callers that already hold the resolved dependencies can build the view
   * model without a factory instance.
   */
  public static ShowViewModel newInstance(SavedStateHandle handle, PodcastRepository podcasts,
      YouTubeRepository youtube, QueueRepository queue, DownloadRepository downloads,
      SettingsRepository settingsRepo) {
    return new ShowViewModel(handle, podcasts, youtube, queue, downloads, settingsRepo);
  }
}
