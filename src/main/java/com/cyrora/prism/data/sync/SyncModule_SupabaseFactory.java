/*
 * Hands dependency injection a SupabaseApi: each get() takes the OkHttpClient and Context from
 * their providers and passes them to SyncModule.supabase. The constructor is private, so instances
 * come from create.
 */
package com.cyrora.prism.data.sync;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class SyncModule_SupabaseFactory implements Factory<SupabaseApi> {
  private final Provider<OkHttpClient> httpProvider;

  private final Provider<Context> contextProvider;

  private SyncModule_SupabaseFactory(Provider<OkHttpClient> httpProvider,
      Provider<Context> contextProvider) {
    this.httpProvider = httpProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SupabaseApi get() {
    return supabase(httpProvider.get(), contextProvider.get());
  }

  public static SyncModule_SupabaseFactory create(Provider<OkHttpClient> httpProvider,
      Provider<Context> contextProvider) {
    return new SyncModule_SupabaseFactory(httpProvider, contextProvider);
  }

  public static SupabaseApi supabase(OkHttpClient http, Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so get() never yields
    // null.
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.supabase(http, context));
  }
}
