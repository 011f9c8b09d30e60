/*
 * Adapts WaveformWorker_Factory to its assisted factory interface. The runtime context and
 * parameters are forwarded to the delegate, and the static methods wrap one adapter in a provider
 * that returns it on every call.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class WaveformWorker_AssistedFactory_Impl implements WaveformWorker_AssistedFactory {
  private final WaveformWorker_Factory delegateFactory;

  WaveformWorker_AssistedFactory_Impl(WaveformWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public WaveformWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<WaveformWorker_AssistedFactory> create(
      WaveformWorker_Factory delegateFactory) {
    return InstanceFactory.create(new WaveformWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Works like create, but returns Dagger's internal provider type; each call makes a separate
   * adapter.
   */
  public static dagger.internal.Provider<WaveformWorker_AssistedFactory> createFactoryProvider(
      WaveformWorker_Factory delegateFactory) {
    return InstanceFactory.create(new WaveformWorker_AssistedFactory_Impl(delegateFactory));
  }
}
