/*
 * Adapts TranscriptEngineWorker_Factory to its assisted factory interface, so the worker map can
 * build TranscriptEngineWorker with only the arguments available at run time. The static methods
 * wrap a single adapter in a provider.
 */
package com.cyrora.prism.data.transcript.engine;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Holds no state of its own apart from the delegate; every create call goes straight through to
 * it.
 */
public final class TranscriptEngineWorker_AssistedFactory_Impl implements TranscriptEngineWorker_AssistedFactory {
  private final TranscriptEngineWorker_Factory delegateFactory;

  TranscriptEngineWorker_AssistedFactory_Impl(TranscriptEngineWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TranscriptEngineWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<TranscriptEngineWorker_AssistedFactory> create(
      TranscriptEngineWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TranscriptEngineWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Returns the same kind of single-instance provider as create, typed as Dagger's internal
   * provider; each call makes a new adapter.
   */
  public static dagger.internal.Provider<TranscriptEngineWorker_AssistedFactory> createFactoryProvider(
      TranscriptEngineWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TranscriptEngineWorker_AssistedFactory_Impl(delegateFactory));
  }
}
