/*
 * Adapts TranscriptWorker_Factory to its assisted factory interface. create forwards the runtime
 * context and parameters, and the static methods wrap one adapter in a provider that returns that
 * same adapter each time.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TranscriptWorker_AssistedFactory_Impl implements TranscriptWorker_AssistedFactory {
  private final TranscriptWorker_Factory delegateFactory;

  TranscriptWorker_AssistedFactory_Impl(TranscriptWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TranscriptWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<TranscriptWorker_AssistedFactory> create(
      TranscriptWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TranscriptWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Does the same as create, but returns Dagger's internal provider type. Each call builds its own
   * adapter.
   */
  public static dagger.internal.Provider<TranscriptWorker_AssistedFactory> createFactoryProvider(
      TranscriptWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TranscriptWorker_AssistedFactory_Impl(delegateFactory));
  }
}
