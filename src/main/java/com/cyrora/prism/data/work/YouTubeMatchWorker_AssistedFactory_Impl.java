/*
 * Implements the YouTubeMatchWorker assisted factory by forwarding each create call to
 * YouTubeMatchWorker_Factory, which adds the injected repository. Both static methods wrap a
 * single new instance in a Dagger InstanceFactory, so every lookup through that provider returns
 * the same object.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class YouTubeMatchWorker_AssistedFactory_Impl implements YouTubeMatchWorker_AssistedFactory {
  /**
   * Holds the injected dependency source, so only the runtime context and parameters arrive per
   * call.
   */
  private final YouTubeMatchWorker_Factory delegateFactory;

  YouTubeMatchWorker_AssistedFactory_Impl(YouTubeMatchWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public YouTubeMatchWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<YouTubeMatchWorker_AssistedFactory> create(YouTubeMatchWorker_Factory delegateFactory) {
    return InstanceFactory.create(new YouTubeMatchWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but returns Dagger's internal Provider type instead of the javax one.
   */
  public static dagger.internal.Provider<YouTubeMatchWorker_AssistedFactory> createFactoryProvider(
      YouTubeMatchWorker_Factory delegateFactory) {
    return InstanceFactory.create(new YouTubeMatchWorker_AssistedFactory_Impl(delegateFactory));
  }
}
