/*
 * Creates RefreshWorker objects for WorkManager through assisted injection. The context and worker
 * parameters come from the caller, and RefreshWorker_Factory adds its own dependencies.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Adapts the assisted-factory interface to RefreshWorker_Factory, which holds the injected
 * providers.
 */
public final class RefreshWorker_AssistedFactory_Impl implements RefreshWorker_AssistedFactory {
  private final RefreshWorker_Factory delegateFactory;

  RefreshWorker_AssistedFactory_Impl(RefreshWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RefreshWorker create(Context appContext, WorkerParameters workerParams) {
    // The caller chooses only the context and parameters; the delegate fills in the rest.
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Returns an InstanceFactory around one new adapter, so each get() yields that adapter; the
   * second static method is the same apart from its Provider type.
   */
  public static Provider<RefreshWorker_AssistedFactory> create(
      RefreshWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RefreshWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<RefreshWorker_AssistedFactory> createFactoryProvider(
      RefreshWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RefreshWorker_AssistedFactory_Impl(delegateFactory));
  }
}
