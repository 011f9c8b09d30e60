/*
 * Implements the YouTubeRecheckWorker assisted factory by forwarding each create call to
 * YouTubeRecheckWorker_Factory, which adds the injected repository. Both static methods wrap a
 * single new instance in a Dagger InstanceFactory, so every lookup through that provider returns
 * the same object.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class YouTubeRecheckWorker_AssistedFactory_Impl implements YouTubeRecheckWorker_AssistedFactory {
  /**
   * Holds the injected dependency source, so only the runtime context and parameters arrive with
   * each call.
   */
  private final YouTubeRecheckWorker_Factory delegateFactory;

  YouTubeRecheckWorker_AssistedFactory_Impl(YouTubeRecheckWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public YouTubeRecheckWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<YouTubeRecheckWorker_AssistedFactory> create(YouTubeRecheckWorker_Factory delegateFactory) {
    return InstanceFactory.create(new YouTubeRecheckWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but returns Dagger's internal Provider type instead of the javax one.
   */
  public static dagger.internal.Provider<YouTubeRecheckWorker_AssistedFactory> createFactoryProvider(
      YouTubeRecheckWorker_Factory delegateFactory) {
    return InstanceFactory.create(new YouTubeRecheckWorker_AssistedFactory_Impl(delegateFactory));
  }
}
