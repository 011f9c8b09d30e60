/*
 * Builds a MediaItemFactory for Dagger from five dependencies: the podcast repository, a general
 * audio source resolver, an RSS resolver, the settings repository and the database. Each get()
 * asks every provider once, in constructor order, and then calls the constructor. The class keeps
 * no instance, so any reuse comes from how the providers and this factory are scoped.
 */
package com.cyrora.prism.playback;

import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.settings.SettingsRepository;
import com.cyrora.prism.data.source.AudioSourceResolver;
import com.cyrora.prism.data.source.RssAudioSourceResolver;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MediaItemFactory_Factory implements Factory<MediaItemFactory> {
  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<AudioSourceResolver> resolverProvider;

  /**
   * Kept apart from resolverProvider because the constructor takes an AudioSourceResolver and an
   * RssAudioSourceResolver as separate arguments.
   */
  private final Provider<RssAudioSourceResolver> rssProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<PrismDatabase> dbProvider;

  private MediaItemFactory_Factory(Provider<PodcastRepository> podcastsProvider,
      Provider<AudioSourceResolver> resolverProvider, Provider<RssAudioSourceResolver> rssProvider,
      Provider<SettingsRepository> settingsProvider, Provider<PrismDatabase> dbProvider) {
    this.podcastsProvider = podcastsProvider;
    this.resolverProvider = resolverProvider;
    this.rssProvider = rssProvider;
    this.settingsProvider = settingsProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public MediaItemFactory get() {
    return newInstance(podcastsProvider.get(), resolverProvider.get(), rssProvider.get(), settingsProvider.get(), dbProvider.get());
  }

  public static MediaItemFactory_Factory create(Provider<PodcastRepository> podcastsProvider,
      Provider<AudioSourceResolver> resolverProvider, Provider<RssAudioSourceResolver> rssProvider,
      Provider<SettingsRepository> settingsProvider, Provider<PrismDatabase> dbProvider) {
    return new MediaItemFactory_Factory(podcastsProvider, resolverProvider, rssProvider, settingsProvider, dbProvider);
  }

  /**
   * Lets callers that already hold the five dependencies skip the providers. The argument order
   * must match MediaItemFactory's constructor.
   */
  public static MediaItemFactory newInstance(PodcastRepository podcasts,
      AudioSourceResolver resolver, RssAudioSourceResolver rss, SettingsRepository settings,
      PrismDatabase db) {
    return new MediaItemFactory(podcasts, resolver, rss, settings, db);
  }
}
