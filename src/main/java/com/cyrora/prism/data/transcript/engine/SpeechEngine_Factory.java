/*
 * Supplies SpeechEngine instances by taking a Context, the PrismDatabase and the
 * TranscriptRepository from three providers and passing them to the SpeechEngine constructor.
 * create builds the factory and get resolves the three dependencies on each call. newInstance is
 * the direct constructor path that bypasses the providers.
 */
package com.cyrora.prism.data.transcript.engine;

import android.content.Context;

import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.transcript.TranscriptRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SpeechEngine_Factory implements Factory<SpeechEngine> {
  private final Provider<Context> contextProvider;

  private final Provider<PrismDatabase> dbProvider;

  private final Provider<TranscriptRepository> transcriptsProvider;

  private SpeechEngine_Factory(Provider<Context> contextProvider, Provider<PrismDatabase> dbProvider,
      Provider<TranscriptRepository> transcriptsProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.transcriptsProvider = transcriptsProvider;
  }

  /**
   * Each call builds a new SpeechEngine. If callers need to share one engine, that sharing has to
   * come from scoping around this factory, not from this method.
   */
  @Override
  public SpeechEngine get() {
    return newInstance(contextProvider.get(), dbProvider.get(), transcriptsProvider.get());
  }

  public static SpeechEngine_Factory create(Provider<Context> contextProvider,
      Provider<PrismDatabase> dbProvider, Provider<TranscriptRepository> transcriptsProvider) {
    return new SpeechEngine_Factory(contextProvider, dbProvider, transcriptsProvider);
  }

  public static SpeechEngine newInstance(Context context, PrismDatabase db,
      TranscriptRepository transcripts) {
    return new SpeechEngine(context, db, transcripts);
  }
}
