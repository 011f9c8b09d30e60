/*
 * Builds AdEvalRun objects for Dagger from four providers: a transcript repository, an AdFinder,
 * an OnDeviceAi and an OkHttpClient. create wraps the providers, get resolves each of them once
 * per call, and newInstance passes the results straight to the AdEvalRun constructor.
 */
package com.cyrora.prism.data.ai;

import com.cyrora.prism.data.transcript.TranscriptRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class AdEvalRun_Factory implements Factory<AdEvalRun> {
  private final Provider<TranscriptRepository> transcriptsProvider;

  private final Provider<AdFinder> finderProvider;

  private final Provider<OnDeviceAi> aiProvider;

  private final Provider<OkHttpClient> httpProvider;

  private AdEvalRun_Factory(Provider<TranscriptRepository> transcriptsProvider,
      Provider<AdFinder> finderProvider, Provider<OnDeviceAi> aiProvider,
      Provider<OkHttpClient> httpProvider) {
    this.transcriptsProvider = transcriptsProvider;
    this.finderProvider = finderProvider;
    this.aiProvider = aiProvider;
    this.httpProvider = httpProvider;
  }

  @Override
  public AdEvalRun get() {
    // Each call yields a new AdEvalRun. Whether its dependencies are shared instances depends on
    // how their providers are bound.
    return newInstance(transcriptsProvider.get(), finderProvider.get(), aiProvider.get(), httpProvider.get());
  }

  public static AdEvalRun_Factory create(Provider<TranscriptRepository> transcriptsProvider,
      Provider<AdFinder> finderProvider, Provider<OnDeviceAi> aiProvider,
      Provider<OkHttpClient> httpProvider) {
    return new AdEvalRun_Factory(transcriptsProvider, finderProvider, aiProvider, httpProvider);
  }

  /**
   * Lets callers that already hold the four values build an AdEvalRun without providers. Argument
   * order must match the AdEvalRun constructor.
   */
  public static AdEvalRun newInstance(TranscriptRepository transcripts, AdFinder finder,
      OnDeviceAi ai, OkHttpClient http) {
    return new AdEvalRun(transcripts, finder, ai, http);
  }
}
