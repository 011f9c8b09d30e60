/*
 * Builds YouTubeMatchWorker instances by pairing WorkManager's runtime context and parameters with
 * a YouTubeRepository drawn from a Dagger provider. Callers get the factory once through create,
 * then call get for each worker.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.cyrora.prism.data.repo.YouTubeRepository;

import dagger.internal.Provider;

public final class YouTubeMatchWorker_Factory {
  private final Provider<YouTubeRepository> youtubeProvider;

  private YouTubeMatchWorker_Factory(Provider<YouTubeRepository> youtubeProvider) {
    this.youtubeProvider = youtubeProvider;
  }

  public YouTubeMatchWorker get(Context appContext, WorkerParameters workerParams) {
    // The repository is requested from the provider on every call, so its Dagger scope decides
    // whether workers share one instance.
    return newInstance(appContext, workerParams, youtubeProvider.get());
  }

  public static YouTubeMatchWorker_Factory create(Provider<YouTubeRepository> youtubeProvider) {
    return new YouTubeMatchWorker_Factory(youtubeProvider);
  }

  public static YouTubeMatchWorker newInstance(Context appContext,
      WorkerParameters workerParams, YouTubeRepository youtube) {
    return new YouTubeMatchWorker(appContext, workerParams, youtube);
  }
}
