/*
 * Provides AppUpdater instances built from a Context and an OkHttpClient taken from providers. get
 * resolves both providers and constructs a new updater on each call. newInstance does the
 * construction for callers that already hold both dependencies.
 */
package com.cyrora.prism.data.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class AppUpdater_Factory implements Factory<AppUpdater> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> httpProvider;

  private AppUpdater_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpProvider) {
    this.contextProvider = contextProvider;
    this.httpProvider = httpProvider;
  }

  /**
   * Always creates a new AppUpdater. A caller that needs the same updater each time depends on
   * scoping around this factory.
   */
  @Override
  public AppUpdater get() {
    return newInstance(contextProvider.get(), httpProvider.get());
  }

  public static AppUpdater_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> httpProvider) {
    return new AppUpdater_Factory(contextProvider, httpProvider);
  }

  public static AppUpdater newInstance(Context context, OkHttpClient http) {
    return new AppUpdater(context, http);
  }
}
