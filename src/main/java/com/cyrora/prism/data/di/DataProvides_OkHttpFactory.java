/*
 * Exposes DataProvides.INSTANCE.okHttp to Dagger through one shared, lazily created factory that
 * needs no inputs.
 */
package com.cyrora.prism.data.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class DataProvides_OkHttpFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return okHttp();
  }

  public static DataProvides_OkHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient okHttp() {
    // A null client from DataProvides fails here with a NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(DataProvides.INSTANCE.okHttp());
  }

  private static final class InstanceHolder {
    static final DataProvides_OkHttpFactory INSTANCE = new DataProvides_OkHttpFactory();
  }
}
