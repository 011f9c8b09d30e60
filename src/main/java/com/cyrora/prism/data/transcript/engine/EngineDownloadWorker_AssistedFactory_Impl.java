/*
 * Adapts EngineDownloadWorker_Factory to the assisted factory interface. create takes the context
 * and WorkerParameters supplied when the worker runs and hands them to the delegate, which adds
 * the injected engine and HTTP client. The two static methods each wrap a new adapter in a
 * provider that returns that one adapter on every call.
 */
package com.cyrora.prism.data.transcript.engine;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * The assisted-inject factory that {@link EngineDownloadWorker_HiltModule} binds into the Hilt
 * worker map. It forwards to {@link EngineDownloadWorker_Factory#get} with the runtime params.
 */
public final class EngineDownloadWorker_AssistedFactory_Impl implements EngineDownloadWorker_AssistedFactory {
  private final EngineDownloadWorker_Factory delegateFactory;

  EngineDownloadWorker_AssistedFactory_Impl(EngineDownloadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public EngineDownloadWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<EngineDownloadWorker_AssistedFactory> create(
      EngineDownloadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new EngineDownloadWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Builds the same kind of adapter as create, but returns Dagger's own provider type; each call
   * of either method makes a separate adapter.
   */
  public static dagger.internal.Provider<EngineDownloadWorker_AssistedFactory> createFactoryProvider(
      EngineDownloadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new EngineDownloadWorker_AssistedFactory_Impl(delegateFactory));
  }
}
