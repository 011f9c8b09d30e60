package com.cyrora.prism.data.update;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Adapts the assisted-factory interface to UpdateCheckWorker_Factory, which holds the updater
 * provider.
 */
public final class UpdateCheckWorker_AssistedFactory_Impl implements UpdateCheckWorker_AssistedFactory {
  private final UpdateCheckWorker_Factory delegateFactory;

  UpdateCheckWorker_AssistedFactory_Impl(UpdateCheckWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  /**
   * Each call builds a new worker and asks the updater provider again.
   */
  @Override
  public UpdateCheckWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Wraps one Impl, so the returned provider always yields that same instance.
   * createFactoryProvider differs only in its declared type.
   */
  public static Provider<UpdateCheckWorker_AssistedFactory> create(
      UpdateCheckWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateCheckWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<UpdateCheckWorker_AssistedFactory> createFactoryProvider(
      UpdateCheckWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateCheckWorker_AssistedFactory_Impl(delegateFactory));
  }
}
