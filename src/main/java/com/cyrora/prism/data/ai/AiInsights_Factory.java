/*
 * Provides AiInsights objects to Dagger from seven providers: Context, OnDeviceAi, PrismDatabase,
 * TranscriptRepository, ChapterRepository, SettingsRepository and an AdFinder. create stores them.
 * get resolves six on the spot and passes the ChapterRepository provider through unresolved, and
 * newInstance calls the AiInsights constructor with the values in that order.
 */
package com.cyrora.prism.data.ai;

import android.content.Context;

import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.repo.ChapterRepository;
import com.cyrora.prism.data.settings.SettingsRepository;
import com.cyrora.prism.data.transcript.TranscriptRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AiInsights_Factory implements Factory<AiInsights> {
  private final Provider<Context> contextProvider;

  private final Provider<OnDeviceAi> aiProvider;

  private final Provider<PrismDatabase> dbProvider;

  private final Provider<TranscriptRepository> transcriptsProvider;

  private final Provider<ChapterRepository> chaptersProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<AdFinder> adsProvider;

  private AiInsights_Factory(Provider<Context> contextProvider, Provider<OnDeviceAi> aiProvider,
      Provider<PrismDatabase> dbProvider, Provider<TranscriptRepository> transcriptsProvider,
      Provider<ChapterRepository> chaptersProvider, Provider<SettingsRepository> settingsProvider,
      Provider<AdFinder> adsProvider) {
    this.contextProvider = contextProvider;
    this.aiProvider = aiProvider;
    this.dbProvider = dbProvider;
    this.transcriptsProvider = transcriptsProvider;
    this.chaptersProvider = chaptersProvider;
    this.settingsProvider = settingsProvider;
    this.adsProvider = adsProvider;
  }

  @Override
  public AiInsights get() {
    // chaptersProvider is passed as itself rather than through get, so no ChapterRepository is
    // obtained when AiInsights is built; AiInsights decides when to request one. The other six
    // providers are each called once per get, and every call yields a new AiInsights.
    return newInstance(contextProvider.get(), aiProvider.get(), dbProvider.get(), transcriptsProvider.get(), chaptersProvider, settingsProvider.get(), adsProvider.get());
  }

  public static AiInsights_Factory create(Provider<Context> contextProvider,
      Provider<OnDeviceAi> aiProvider, Provider<PrismDatabase> dbProvider,
      Provider<TranscriptRepository> transcriptsProvider,
      Provider<ChapterRepository> chaptersProvider, Provider<SettingsRepository> settingsProvider,
      Provider<AdFinder> adsProvider) {
    return new AiInsights_Factory(contextProvider, aiProvider, dbProvider, transcriptsProvider, chaptersProvider, settingsProvider, adsProvider);
  }

  /**
   * chapters is typed javax.inject.Provider to match the unresolved chaptersProvider that get
   * supplies, and ads receives the AdFinder.
   */
  public static AiInsights newInstance(Context context, OnDeviceAi ai, PrismDatabase db,
      TranscriptRepository transcripts, javax.inject.Provider<ChapterRepository> chapters,
      SettingsRepository settings, AdFinder ads) {
    return new AiInsights(context, ai, db, transcripts, chapters, settings, ads);
  }
}
