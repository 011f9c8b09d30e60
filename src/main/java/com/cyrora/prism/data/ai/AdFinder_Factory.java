/*
 * Supplies AdFinder instances to Dagger, built from an Android Context, an OnDeviceAi and a
 * TranscriptRepository. create stores the three providers, and get pulls one value from each and
 * passes them through newInstance to the constructor.
 */
package com.cyrora.prism.data.ai;

import android.content.Context;

import com.cyrora.prism.data.transcript.TranscriptRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AdFinder_Factory implements Factory<AdFinder> {
  private final Provider<Context> contextProvider;

  private final Provider<OnDeviceAi> aiProvider;

  private final Provider<TranscriptRepository> transcriptsProvider;

  private AdFinder_Factory(Provider<Context> contextProvider, Provider<OnDeviceAi> aiProvider,
      Provider<TranscriptRepository> transcriptsProvider) {
    this.contextProvider = contextProvider;
    this.aiProvider = aiProvider;
    this.transcriptsProvider = transcriptsProvider;
  }

  @Override
  public AdFinder get() {
    // Providers are read in constructor order (context, ai, transcripts), and each call produces a
    // new AdFinder.
    return newInstance(contextProvider.get(), aiProvider.get(), transcriptsProvider.get());
  }

  public static AdFinder_Factory create(Provider<Context> contextProvider,
      Provider<OnDeviceAi> aiProvider, Provider<TranscriptRepository> transcriptsProvider) {
    return new AdFinder_Factory(contextProvider, aiProvider, transcriptsProvider);
  }

  /**
   * Static, so callers that already hold the three values can build an AdFinder without providers.
   */
  public static AdFinder newInstance(Context context, OnDeviceAi ai,
      TranscriptRepository transcripts) {
    return new AdFinder(context, ai, transcripts);
  }
}
