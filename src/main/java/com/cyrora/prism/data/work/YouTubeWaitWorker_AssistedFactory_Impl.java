/*
 * Implements the YouTubeWaitWorker assisted factory by forwarding each create call to
 * YouTubeWaitWorker_Factory, which adds the injected queue repository. Both static methods wrap a
 * single new instance in a Dagger InstanceFactory, so every lookup through that provider returns
 * the same object.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class YouTubeWaitWorker_AssistedFactory_Impl implements YouTubeWaitWorker_AssistedFactory {
  /**
   * Holds the injected dependency source, so only the runtime context and parameters arrive per
   * call.
   */
  private final YouTubeWaitWorker_Factory delegateFactory;

  YouTubeWaitWorker_AssistedFactory_Impl(YouTubeWaitWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public YouTubeWaitWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<YouTubeWaitWorker_AssistedFactory> create(YouTubeWaitWorker_Factory delegateFactory) {
    return InstanceFactory.create(new YouTubeWaitWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but returns Dagger's internal Provider type instead of the javax one.
   */
  public static dagger.internal.Provider<YouTubeWaitWorker_AssistedFactory> createFactoryProvider(
      YouTubeWaitWorker_Factory delegateFactory) {
    return InstanceFactory.create(new YouTubeWaitWorker_AssistedFactory_Impl(delegateFactory));
  }
}
