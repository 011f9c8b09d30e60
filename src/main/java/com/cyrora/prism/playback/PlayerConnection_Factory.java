/*
 * Assembles a PlayerConnection for Dagger out of fourteen dependencies, from the Android Context
 * through the podcast, chapter, queue, waveform and transcript repositories to the AI insights,
 * skip engine and sleep-at-end helper. The constructor only stores the fourteen providers, and
 * nothing is resolved until get(). get() asks each provider once in parameter order and passes the
 * results straight to the PlayerConnection constructor. The factory caches nothing, so whether
 * repeated get() calls share one PlayerConnection depends on the scope around it.
 */
package com.cyrora.prism.playback;

import android.content.Context;

import com.cyrora.prism.data.ai.AiInsights;
import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.repo.ChapterRepository;
import com.cyrora.prism.data.repo.EpisodePalettes;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.repo.QueueRepository;
import com.cyrora.prism.data.repo.WaveformRepository;
import com.cyrora.prism.data.repo.YouTubeRepository;
import com.cyrora.prism.data.settings.SettingsRepository;
import com.cyrora.prism.data.transcript.TranscriptRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PlayerConnection_Factory implements Factory<PlayerConnection> {
  private final Provider<Context> contextProvider;

  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<ChapterRepository> chapterRepoProvider;

  private final Provider<AiInsights> aiInsightsProvider;

  private final Provider<EpisodePalettes> episodePalettesProvider;

  private final Provider<QueueRepository> queueProvider;

  private final Provider<SettingsRepository> settingsProvider;

  /**
   * MediaItemFactory's own constructor takes five further dependencies, as
   * MediaItemFactory_Factory shows, so this one argument carries the podcast, resolver, settings
   * and database wiring with it.
   */
  private final Provider<MediaItemFactory> itemsProvider;

  private final Provider<PrismDatabase> dbProvider;

  private final Provider<SkipEngine> skipEngineProvider;

  /**
   * Typed as YouTubeRepository here, while PrismPlaybackService receives a YouTubeClient under a
   * similarly named field; the two are different types.
   */
  private final Provider<YouTubeRepository> youtubeProvider;

  private final Provider<SleepAtEnd> sleepAtEndProvider;

  private final Provider<WaveformRepository> waveformRepoProvider;

  private final Provider<TranscriptRepository> transcriptRepoProvider;

  private PlayerConnection_Factory(Provider<Context> contextProvider,
      Provider<PodcastRepository> podcastsProvider, Provider<ChapterRepository> chapterRepoProvider,
      Provider<AiInsights> aiInsightsProvider,
      Provider<EpisodePalettes> episodePalettesProvider, Provider<QueueRepository> queueProvider,
      Provider<SettingsRepository> settingsProvider, Provider<MediaItemFactory> itemsProvider,
      Provider<PrismDatabase> dbProvider, Provider<SkipEngine> skipEngineProvider,
      Provider<YouTubeRepository> youtubeProvider, Provider<SleepAtEnd> sleepAtEndProvider,
      Provider<WaveformRepository> waveformRepoProvider,
      Provider<TranscriptRepository> transcriptRepoProvider) {
    this.contextProvider = contextProvider;
    this.podcastsProvider = podcastsProvider;
    this.chapterRepoProvider = chapterRepoProvider;
    this.aiInsightsProvider = aiInsightsProvider;
    this.episodePalettesProvider = episodePalettesProvider;
    this.queueProvider = queueProvider;
    this.settingsProvider = settingsProvider;
    this.itemsProvider = itemsProvider;
    this.dbProvider = dbProvider;
    this.skipEngineProvider = skipEngineProvider;
    this.youtubeProvider = youtubeProvider;
    this.sleepAtEndProvider = sleepAtEndProvider;
    this.waveformRepoProvider = waveformRepoProvider;
    this.transcriptRepoProvider = transcriptRepoProvider;
  }

  @Override
  public PlayerConnection get() {
    // Java evaluates these arguments left to right, so the providers run in this order. If one
    // throws, the later providers are never asked and no PlayerConnection is built.
    return newInstance(contextProvider.get(), podcastsProvider.get(), chapterRepoProvider.get(), aiInsightsProvider.get(), episodePalettesProvider.get(), queueProvider.get(), settingsProvider.get(), itemsProvider.get(), dbProvider.get(), skipEngineProvider.get(), youtubeProvider.get(), sleepAtEndProvider.get(), waveformRepoProvider.get(), transcriptRepoProvider.get());
  }

  /**
   * Public wiring entry point: takes the fourteen providers in the same order as the constructor
   * and wraps them without resolving any.
   */
  public static PlayerConnection_Factory create(Provider<Context> contextProvider,
      Provider<PodcastRepository> podcastsProvider, Provider<ChapterRepository> chapterRepoProvider,
      Provider<AiInsights> aiInsightsProvider,
      Provider<EpisodePalettes> episodePalettesProvider, Provider<QueueRepository> queueProvider,
      Provider<SettingsRepository> settingsProvider, Provider<MediaItemFactory> itemsProvider,
      Provider<PrismDatabase> dbProvider, Provider<SkipEngine> skipEngineProvider,
      Provider<YouTubeRepository> youtubeProvider, Provider<SleepAtEnd> sleepAtEndProvider,
      Provider<WaveformRepository> waveformRepoProvider,
      Provider<TranscriptRepository> transcriptRepoProvider) {
    return new PlayerConnection_Factory(contextProvider, podcastsProvider, chapterRepoProvider, aiInsightsProvider, episodePalettesProvider, queueProvider, settingsProvider, itemsProvider, dbProvider, skipEngineProvider, youtubeProvider, sleepAtEndProvider, waveformRepoProvider, transcriptRepoProvider);
  }

  /**
   * Direct construction path for callers that hold ready dependencies. The parameter list mirrors
   * PlayerConnection's constructor one to one, so adding or reordering a constructor parameter
   * means changing this method, create, the private constructor and get() together.
   */
  public static PlayerConnection newInstance(Context context, PodcastRepository podcasts,
      ChapterRepository chapterRepo, AiInsights aiInsights, EpisodePalettes episodePalettes,
      QueueRepository queue, SettingsRepository settings, MediaItemFactory items,
      PrismDatabase db, SkipEngine skipEngine, YouTubeRepository youtube, SleepAtEnd sleepAtEnd,
      WaveformRepository waveformRepo, TranscriptRepository transcriptRepo) {
    return new PlayerConnection(context, podcasts, chapterRepo, aiInsights, episodePalettes, queue, settings, items, db, skipEngine, youtube, sleepAtEnd, waveformRepo, transcriptRepo);
  }
}
