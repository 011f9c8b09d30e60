/*
 * Assembles AdWatch objects for Dagger from nine providers: the Context, the PrismDatabase,
 * settings, transcript and segment repositories, the SpeechEngine, an AdFinder, AiInsights and
 * TranscriptQueue. create captures the providers. get resolves the first seven immediately and
 * passes the last two as providers, so AdWatch receives AiInsights and TranscriptQueue as handles
 * it can resolve later rather than as built objects. newInstance is the single place that calls
 * the AdWatch constructor.
 */
package com.cyrora.prism.data.ai;

import android.content.Context;

import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.repo.SegmentRepository;
import com.cyrora.prism.data.settings.SettingsRepository;
import com.cyrora.prism.data.transcript.TranscriptQueue;
import com.cyrora.prism.data.transcript.TranscriptRepository;
import com.cyrora.prism.data.transcript.engine.SpeechEngine;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdWatch_Factory implements Factory<AdWatch> {
  private final Provider<Context> contextProvider;

  private final Provider<PrismDatabase> dbProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<TranscriptRepository> transcriptsProvider;

  private final Provider<SegmentRepository> segmentsProvider;

  private final Provider<SpeechEngine> engineProvider;

  private final Provider<AdFinder> finderProvider;

  private final Provider<AiInsights> insightsProvider;

  private final Provider<TranscriptQueue> queueProvider;

  private AdWatch_Factory(Provider<Context> contextProvider, Provider<PrismDatabase> dbProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<TranscriptRepository> transcriptsProvider,
      Provider<SegmentRepository> segmentsProvider, Provider<SpeechEngine> engineProvider,
      Provider<AdFinder> finderProvider, Provider<AiInsights> insightsProvider,
      Provider<TranscriptQueue> queueProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.settingsProvider = settingsProvider;
    this.transcriptsProvider = transcriptsProvider;
    this.segmentsProvider = segmentsProvider;
    this.engineProvider = engineProvider;
    this.finderProvider = finderProvider;
    this.insightsProvider = insightsProvider;
    this.queueProvider = queueProvider;
  }

  @Override
  public AdWatch get() {
    // insightsProvider and queueProvider are not called here; the Provider objects themselves are
    // handed over. As a result, no AiInsights or TranscriptQueue is obtained when an AdWatch is
    // created, only when AdWatch calls get on them. Calling get here would move that work to
    // construction time.
    return newInstance(contextProvider.get(), dbProvider.get(), settingsProvider.get(), transcriptsProvider.get(), segmentsProvider.get(), engineProvider.get(), finderProvider.get(), insightsProvider, queueProvider);
  }

  public static AdWatch_Factory create(Provider<Context> contextProvider,
      Provider<PrismDatabase> dbProvider, Provider<SettingsRepository> settingsProvider,
      Provider<TranscriptRepository> transcriptsProvider,
      Provider<SegmentRepository> segmentsProvider, Provider<SpeechEngine> engineProvider,
      Provider<AdFinder> finderProvider, Provider<AiInsights> insightsProvider,
      Provider<TranscriptQueue> queueProvider) {
    return new AdWatch_Factory(contextProvider, dbProvider, settingsProvider, transcriptsProvider, segmentsProvider, engineProvider, finderProvider, insightsProvider, queueProvider);
  }

  /**
   * The last two parameters are javax.inject.Provider, and get fills those slots with its
   * dagger.internal.Provider fields unresolved. Argument order must match the AdWatch constructor.
   */
  public static AdWatch newInstance(Context context, PrismDatabase db,
      SettingsRepository settings, TranscriptRepository transcripts, SegmentRepository segments,
      SpeechEngine engine, AdFinder finder, javax.inject.Provider<AiInsights> insights,
      javax.inject.Provider<TranscriptQueue> queue) {
    return new AdWatch(context, db, settings, transcripts, segments, engine, finder, insights, queue);
  }
}
