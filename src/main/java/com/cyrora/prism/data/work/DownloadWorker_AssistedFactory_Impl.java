/*
 * Builds DownloadWorker instances for WorkManager's assisted injection. The caller passes the
 * context and worker parameters, and DownloadWorker_Factory supplies the dependencies it holds.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Adapts the assisted-factory interface to DownloadWorker_Factory, which holds the injected
 * providers.
 */
public final class DownloadWorker_AssistedFactory_Impl implements DownloadWorker_AssistedFactory {
  private final DownloadWorker_Factory delegateFactory;

  DownloadWorker_AssistedFactory_Impl(DownloadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public DownloadWorker create(Context appContext, WorkerParameters workerParams) {
    // Only the two per-run arguments come from the caller; everything else comes from the
    // delegate.
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Wraps a single adapter in an InstanceFactory, so each get() on the provider returns that same
   * adapter; createFactoryProvider differs only in its declared Provider type.
   */
  public static Provider<DownloadWorker_AssistedFactory> create(
      DownloadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DownloadWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<DownloadWorker_AssistedFactory> createFactoryProvider(
      DownloadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DownloadWorker_AssistedFactory_Impl(delegateFactory));
  }
}
