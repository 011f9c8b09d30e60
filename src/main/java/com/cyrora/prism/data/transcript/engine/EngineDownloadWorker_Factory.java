/*
 * Builds EngineDownloadWorker instances from the per-run context and WorkerParameters, plus a
 * SpeechEngine and an OkHttpClient taken from providers that are fixed when the factory is made.
 * create is the only way to get a factory, and get passes everything on to newInstance, which
 * calls the worker's constructor directly.
 */
package com.cyrora.prism.data.transcript.engine;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class EngineDownloadWorker_Factory {
  private final Provider<SpeechEngine> engineProvider;

  private final Provider<OkHttpClient> httpProvider;

  private EngineDownloadWorker_Factory(Provider<SpeechEngine> engineProvider,
      Provider<OkHttpClient> httpProvider) {
    this.engineProvider = engineProvider;
    this.httpProvider = httpProvider;
  }

  /**
   * Both providers are resolved again on every call, so whether workers share one engine or one
   * client depends on how those bindings are scoped.
   */
  public EngineDownloadWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, engineProvider.get(), httpProvider.get());
  }

  public static EngineDownloadWorker_Factory create(Provider<SpeechEngine> engineProvider,
      Provider<OkHttpClient> httpProvider) {
    return new EngineDownloadWorker_Factory(engineProvider, httpProvider);
  }

  public static EngineDownloadWorker newInstance(Context appContext, WorkerParameters workerParams,
      SpeechEngine engine, OkHttpClient http) {
    return new EngineDownloadWorker(appContext, workerParams, engine, http);
  }
}
