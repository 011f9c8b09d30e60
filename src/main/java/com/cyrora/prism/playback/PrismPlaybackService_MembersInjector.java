/*
 * Fills the dependencies of an already constructed PrismPlaybackService by writing directly into
 * its fields rather than through a constructor. The injector holds fifteen providers;
 * injectMembers asks each one once and passes the result to a matching static inject method, which
 * performs a single field assignment. Because another class writes these fields, they must stay
 * visible within the package. Nothing should read them on the service before injectMembers has
 * run.
 */
package com.cyrora.prism.playback;

import com.cyrora.prism.data.ai.AdWatch;
import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.repo.DownloadRepository;
import com.cyrora.prism.data.repo.EpisodePalettes;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.repo.QueueRepository;
import com.cyrora.prism.data.repo.StatsRepository;
import com.cyrora.prism.data.repo.WaveformRepository;
import com.cyrora.prism.data.settings.SettingsRepository;
import com.cyrora.prism.data.source.youtube.YouTubeClient;
import com.cyrora.prism.data.sync.SyncEngine;

import dagger.MembersInjector;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class PrismPlaybackService_MembersInjector implements MembersInjector<PrismPlaybackService> {
  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<QueueRepository> queueProvider;

  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<EpisodePalettes> episodePalettesProvider;

  private final Provider<MediaItemFactory> itemsProvider;

  private final Provider<OkHttpClient> httpProvider;

  private final Provider<SkipEngine> skipsProvider;

  private final Provider<AdWatch> adWatchProvider;

  /**
   * Typed as YouTubeClient, unlike the YouTubeRepository that PlayerConnection receives under a
   * similar name.
   */
  private final Provider<YouTubeClient> youtubeProvider;

  private final Provider<SleepAtEnd> sleepAtEndProvider;

  private final Provider<PrismDatabase> dbProvider;

  private final Provider<StatsRepository> statsRepoProvider;

  private final Provider<SyncEngine> syncProvider;

  private final Provider<WaveformRepository> waveformsProvider;

  /**
   * Only stores the providers, resolving none of them until injectMembers, so building the
   * injector requests no dependency.
   */
  private PrismPlaybackService_MembersInjector(Provider<PodcastRepository> podcastsProvider,
      Provider<QueueRepository> queueProvider, Provider<DownloadRepository> downloadsProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<EpisodePalettes> episodePalettesProvider, Provider<MediaItemFactory> itemsProvider,
      Provider<OkHttpClient> httpProvider, Provider<SkipEngine> skipsProvider,
      Provider<AdWatch> adWatchProvider, Provider<YouTubeClient> youtubeProvider,
      Provider<SleepAtEnd> sleepAtEndProvider, Provider<PrismDatabase> dbProvider,
      Provider<StatsRepository> statsRepoProvider, Provider<SyncEngine> syncProvider,
      Provider<WaveformRepository> waveformsProvider) {
    this.podcastsProvider = podcastsProvider;
    this.queueProvider = queueProvider;
    this.downloadsProvider = downloadsProvider;
    this.settingsProvider = settingsProvider;
    this.episodePalettesProvider = episodePalettesProvider;
    this.itemsProvider = itemsProvider;
    this.httpProvider = httpProvider;
    this.skipsProvider = skipsProvider;
    this.adWatchProvider = adWatchProvider;
    this.youtubeProvider = youtubeProvider;
    this.sleepAtEndProvider = sleepAtEndProvider;
    this.dbProvider = dbProvider;
    this.statsRepoProvider = statsRepoProvider;
    this.syncProvider = syncProvider;
    this.waveformsProvider = waveformsProvider;
  }

  /**
   * Fields are set one at a time in this fixed order. If a provider throws partway through, the
   * fields already assigned keep their new values and the rest stay untouched, leaving the service
   * partly injected. Calling this again reassigns every field with the results of new get() calls.
   */
  @Override
  public void injectMembers(PrismPlaybackService instance) {
    // podcasts is assigned first. Reordering these calls changes which providers are asked before
    // a failure, not the final state on success.
    injectPodcasts(instance, podcastsProvider.get());
    injectQueue(instance, queueProvider.get());
    injectDownloads(instance, downloadsProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectEpisodePalettes(instance, episodePalettesProvider.get());
    injectItems(instance, itemsProvider.get());
    injectHttp(instance, httpProvider.get());
    injectSkips(instance, skipsProvider.get());
    injectAdWatch(instance, adWatchProvider.get());
    injectYoutube(instance, youtubeProvider.get());
    injectSleepAtEnd(instance, sleepAtEndProvider.get());
    injectDb(instance, dbProvider.get());
    injectStatsRepo(instance, statsRepoProvider.get());
    injectSync(instance, syncProvider.get());
    injectWaveforms(instance, waveformsProvider.get());
  }

  /**
   * Returns the MembersInjector interface rather than this class, so callers depend only on
   * injectMembers. Each of the fifteen providers has a distinct type, so a misordered argument
   * fails to compile rather than injecting the wrong object.
   */
  public static MembersInjector<PrismPlaybackService> create(
      Provider<PodcastRepository> podcastsProvider, Provider<QueueRepository> queueProvider,
      Provider<DownloadRepository> downloadsProvider, Provider<SettingsRepository> settingsProvider,
      Provider<EpisodePalettes> episodePalettesProvider, Provider<MediaItemFactory> itemsProvider,
      Provider<OkHttpClient> httpProvider, Provider<SkipEngine> skipsProvider,
      Provider<AdWatch> adWatchProvider, Provider<YouTubeClient> youtubeProvider,
      Provider<SleepAtEnd> sleepAtEndProvider, Provider<PrismDatabase> dbProvider,
      Provider<StatsRepository> statsRepoProvider, Provider<SyncEngine> syncProvider,
      Provider<WaveformRepository> waveformsProvider) {
    return new PrismPlaybackService_MembersInjector(podcastsProvider, queueProvider, downloadsProvider, settingsProvider, episodePalettesProvider, itemsProvider, httpProvider, skipsProvider, adWatchProvider, youtubeProvider, sleepAtEndProvider, dbProvider, statsRepoProvider, syncProvider, waveformsProvider);
  }

  /**
   * Each static inject method is public, so a single field can be set without the whole injector.
   * It stores the argument as given with no null check, so passing null leaves the field null.
   */
  public static void injectPodcasts(PrismPlaybackService instance, PodcastRepository podcasts) {
    instance.podcasts = podcasts;
  }

  public static void injectQueue(PrismPlaybackService instance, QueueRepository queue) {
    instance.queue = queue;
  }

  public static void injectDownloads(PrismPlaybackService instance, DownloadRepository downloads) {
    instance.downloads = downloads;
  }

  public static void injectSettings(PrismPlaybackService instance, SettingsRepository settings) {
    instance.settings = settings;
  }

  public static void injectEpisodePalettes(PrismPlaybackService instance,
      EpisodePalettes episodePalettes) {
    instance.episodePalettes = episodePalettes;
  }

  public static void injectItems(PrismPlaybackService instance, MediaItemFactory items) {
    instance.items = items;
  }

  /**
   * Java assignment stores the reference, so the service uses the very client the provider
   * returned, not a copy.
   */
  public static void injectHttp(PrismPlaybackService instance, OkHttpClient http) {
    instance.http = http;
  }

  public static void injectSkips(PrismPlaybackService instance, SkipEngine skips) {
    instance.skips = skips;
  }

  public static void injectAdWatch(PrismPlaybackService instance, AdWatch adWatch) {
    instance.adWatch = adWatch;
  }

  public static void injectYoutube(PrismPlaybackService instance, YouTubeClient youtube) {
    instance.youtube = youtube;
  }

  public static void injectSleepAtEnd(PrismPlaybackService instance, SleepAtEnd sleepAtEnd) {
    instance.sleepAtEnd = sleepAtEnd;
  }

  public static void injectDb(PrismPlaybackService instance, PrismDatabase db) {
    instance.db = db;
  }

  public static void injectStatsRepo(PrismPlaybackService instance, StatsRepository statsRepo) {
    instance.statsRepo = statsRepo;
  }

  public static void injectSync(PrismPlaybackService instance, SyncEngine sync) {
    instance.sync = sync;
  }

  /**
   * Last in injectMembers' order, so once it returns the service has all fifteen fields set.
   */
  public static void injectWaveforms(PrismPlaybackService instance, WaveformRepository waveforms) {
    instance.waveforms = waveforms;
  }
}
