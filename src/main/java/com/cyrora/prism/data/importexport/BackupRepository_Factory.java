/*
 * Builds BackupRepository objects for Dagger from a Context provider and a PrismDatabase provider.
 * create keeps both, and each get resolves them and hands them to newInstance, which calls the
 * BackupRepository constructor.
 */
package com.cyrora.prism.data.importexport;

import android.content.Context;

import com.cyrora.prism.data.db.PrismDatabase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BackupRepository_Factory implements Factory<BackupRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<PrismDatabase> dbProvider;

  private BackupRepository_Factory(Provider<Context> contextProvider,
      Provider<PrismDatabase> dbProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public BackupRepository get() {
    return newInstance(contextProvider.get(), dbProvider.get());
  }

  public static BackupRepository_Factory create(Provider<Context> contextProvider,
      Provider<PrismDatabase> dbProvider) {
    return new BackupRepository_Factory(contextProvider, dbProvider);
  }

  /**
   * Parameter order (context, then db) must match the BackupRepository constructor, and get relies
   * on the same order.
   */
  public static BackupRepository newInstance(Context context, PrismDatabase db) {
    return new BackupRepository(context, db);
  }
}
