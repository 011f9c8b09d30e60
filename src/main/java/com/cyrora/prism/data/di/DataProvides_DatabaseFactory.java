/*
 * Adapts DataProvides.INSTANCE.database to Dagger: get resolves a Context and passes it to the
 * static database method, which delegates to DataProvides.
 */
package com.cyrora.prism.data.di;

import android.content.Context;

import com.cyrora.prism.data.db.PrismDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataProvides_DatabaseFactory implements Factory<PrismDatabase> {
  private final Provider<Context> contextProvider;

  private DataProvides_DatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PrismDatabase get() {
    return database(contextProvider.get());
  }

  public static DataProvides_DatabaseFactory create(Provider<Context> contextProvider) {
    return new DataProvides_DatabaseFactory(contextProvider);
  }

  public static PrismDatabase database(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if DataProvides returns null, so
    // callers never receive a null PrismDatabase from here.
    return Preconditions.checkNotNullFromProvides(DataProvides.INSTANCE.database(context));
  }
}
