/*
 * Builds YouTubeWaitWorker instances by pairing WorkManager's runtime context and parameters with
 * a QueueRepository drawn from a Dagger provider. Callers get the factory once through create,
 * then call get for each worker.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.cyrora.prism.data.repo.QueueRepository;

import dagger.internal.Provider;

public final class YouTubeWaitWorker_Factory {
  private final Provider<QueueRepository> queueProvider;

  private YouTubeWaitWorker_Factory(Provider<QueueRepository> queueProvider) {
    this.queueProvider = queueProvider;
  }

  public YouTubeWaitWorker get(Context appContext, WorkerParameters workerParams) {
    // The queue repository is requested on every call, so its Dagger scope decides whether workers
    // share one instance.
    return newInstance(appContext, workerParams, queueProvider.get());
  }

  public static YouTubeWaitWorker_Factory create(Provider<QueueRepository> queueProvider) {
    return new YouTubeWaitWorker_Factory(queueProvider);
  }

  public static YouTubeWaitWorker newInstance(Context appContext, WorkerParameters workerParams,
      QueueRepository queue) {
    return new YouTubeWaitWorker(appContext, workerParams, queue);
  }
}
