/*
 * Creates UpdateCheckWorker instances by adding an AppUpdater from the stored provider to the
 * context and WorkerParameters given at run time. create builds the factory, and newInstance calls
 * the constructor directly.
 */
package com.cyrora.prism.data.update;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

public final class UpdateCheckWorker_Factory {
  private final Provider<AppUpdater> updaterProvider;

  private UpdateCheckWorker_Factory(Provider<AppUpdater> updaterProvider) {
    this.updaterProvider = updaterProvider;
  }

  /**
   * The updater provider is called on every worker creation, not once when the factory is built.
   */
  public UpdateCheckWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, updaterProvider.get());
  }

  public static UpdateCheckWorker_Factory create(Provider<AppUpdater> updaterProvider) {
    return new UpdateCheckWorker_Factory(updaterProvider);
  }

  public static UpdateCheckWorker newInstance(Context appContext, WorkerParameters workerParams,
      AppUpdater updater) {
    return new UpdateCheckWorker(appContext, workerParams, updater);
  }
}
