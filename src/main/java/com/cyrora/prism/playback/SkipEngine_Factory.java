/*
 * Produces a SkipEngine for Dagger from the database, a segment repository, the settings
 * repository and an ad finder. Each get() resolves the four providers once, left to right, and
 * passes them to the SkipEngine constructor; no instance is kept here.
 */
package com.cyrora.prism.playback;

import com.cyrora.prism.data.ai.AdFinder;
import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.repo.SegmentRepository;
import com.cyrora.prism.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SkipEngine_Factory implements Factory<SkipEngine> {
  private final Provider<PrismDatabase> dbProvider;

  private final Provider<SegmentRepository> segmentsProvider;

  private final Provider<SettingsRepository> settingsRepoProvider;

  /**
   * The AdFinder is requested last in get(), after the database and both repositories have been
   * obtained.
   */
  private final Provider<AdFinder> finderProvider;

  private SkipEngine_Factory(Provider<PrismDatabase> dbProvider,
      Provider<SegmentRepository> segmentsProvider,
      Provider<SettingsRepository> settingsRepoProvider, Provider<AdFinder> finderProvider) {
    this.dbProvider = dbProvider;
    this.segmentsProvider = segmentsProvider;
    this.settingsRepoProvider = settingsRepoProvider;
    this.finderProvider = finderProvider;
  }

  @Override
  public SkipEngine get() {
    return newInstance(dbProvider.get(), segmentsProvider.get(), settingsRepoProvider.get(), finderProvider.get());
  }

  public static SkipEngine_Factory create(Provider<PrismDatabase> dbProvider,
      Provider<SegmentRepository> segmentsProvider,
      Provider<SettingsRepository> settingsRepoProvider, Provider<AdFinder> finderProvider) {
    return new SkipEngine_Factory(dbProvider, segmentsProvider, settingsRepoProvider, finderProvider);
  }

  /**
   * Bypasses the providers for callers with ready dependencies. The arguments go to the
   * constructor in the same order, database first.
   */
  public static SkipEngine newInstance(PrismDatabase db, SegmentRepository segments,
      SettingsRepository settingsRepo, AdFinder finder) {
    return new SkipEngine(db, segments, settingsRepo, finder);
  }
}
