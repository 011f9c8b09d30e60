/*
 * Builds EpisodeViewModel instances for dependency injection. create stores ten providers without
 * calling them. Each get call then pulls one value from every provider and passes them to
 * newInstance, which runs the view model constructor. The factory keeps no instance, so each get
 * yields a new view model, and whether the repositories inside it are shared depends on how each
 * provider is bound. All ten parameters have distinct types, so a misordered argument fails to
 * compile rather than passing the wrong repository.
 */
package com.cyrora.prism.ui.episode;

import androidx.lifecycle.SavedStateHandle;

import com.cyrora.prism.data.ai.AiInsights;
import com.cyrora.prism.data.repo.ChapterRepository;
import com.cyrora.prism.data.repo.DownloadRepository;
import com.cyrora.prism.data.repo.EpisodePalettes;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.repo.QueueRepository;
import com.cyrora.prism.data.repo.SegmentRepository;
import com.cyrora.prism.data.repo.YouTubeRepository;
import com.cyrora.prism.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EpisodeViewModel_Factory implements Factory<EpisodeViewModel> {
  private final Provider<SavedStateHandle> handleProvider;

  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<QueueRepository> queueProvider;

  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<SegmentRepository> segmentRepoProvider;

  private final Provider<YouTubeRepository> youtubeProvider;

  private final Provider<ChapterRepository> chapterRepoProvider;

  private final Provider<AiInsights> aiInsightsProvider;

  private final Provider<EpisodePalettes> episodePalettesProvider;

  private final Provider<SettingsRepository> settingsProvider;

  /**
   * The constructor is private, so instances come only through create. It stores the providers as
   * given and resolves nothing, so no dependency is created until get runs.
   */
  private EpisodeViewModel_Factory(Provider<SavedStateHandle> handleProvider,
      Provider<PodcastRepository> podcastsProvider, Provider<QueueRepository> queueProvider,
      Provider<DownloadRepository> downloadsProvider,
      Provider<SegmentRepository> segmentRepoProvider, Provider<YouTubeRepository> youtubeProvider,
      Provider<ChapterRepository> chapterRepoProvider, Provider<AiInsights> aiInsightsProvider,
      Provider<EpisodePalettes> episodePalettesProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.handleProvider = handleProvider;
    this.podcastsProvider = podcastsProvider;
    this.queueProvider = queueProvider;
    this.downloadsProvider = downloadsProvider;
    this.segmentRepoProvider = segmentRepoProvider;
    this.youtubeProvider = youtubeProvider;
    this.chapterRepoProvider = chapterRepoProvider;
    this.aiInsightsProvider = aiInsightsProvider;
    this.episodePalettesProvider = episodePalettesProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public EpisodeViewModel get() {
    // Calls each provider exactly once, in constructor parameter order. If any provider throws, no
    // view model is built and the exception propagates to the caller.
    return newInstance(handleProvider.get(), podcastsProvider.get(), queueProvider.get(), downloadsProvider.get(), segmentRepoProvider.get(), youtubeProvider.get(), chapterRepoProvider.get(), aiInsightsProvider.get(), episodePalettesProvider.get(), settingsProvider.get());
  }

  /**
   * This is the static entry point used when wiring the graph. It returns a new factory on every
   * call, unlike the key-set factory, which hands out one held instance.
   */
  public static EpisodeViewModel_Factory create(Provider<SavedStateHandle> handleProvider,
      Provider<PodcastRepository> podcastsProvider, Provider<QueueRepository> queueProvider,
      Provider<DownloadRepository> downloadsProvider,
      Provider<SegmentRepository> segmentRepoProvider, Provider<YouTubeRepository> youtubeProvider,
      Provider<ChapterRepository> chapterRepoProvider, Provider<AiInsights> aiInsightsProvider,
      Provider<EpisodePalettes> episodePalettesProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new EpisodeViewModel_Factory(handleProvider, podcastsProvider, queueProvider, downloadsProvider, segmentRepoProvider, youtubeProvider, chapterRepoProvider, aiInsightsProvider, episodePalettesProvider, settingsProvider);
  }

  /**
   * Lets a caller that already holds resolved dependencies build the view model directly, without
   * providers. get delegates here, so construction happens in one place.
   */
  public static EpisodeViewModel newInstance(SavedStateHandle handle, PodcastRepository podcasts,
      QueueRepository queue, DownloadRepository downloads, SegmentRepository segmentRepo,
      YouTubeRepository youtube, ChapterRepository chapterRepo, AiInsights insights,
      EpisodePalettes palettes, SettingsRepository settings) {
    return new EpisodeViewModel(handle, podcasts, queue, downloads, segmentRepo, youtube, chapterRepo, insights, palettes, settings);
  }
}
