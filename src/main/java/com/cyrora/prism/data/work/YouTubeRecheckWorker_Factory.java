/*
 * Builds YouTubeRecheckWorker instances by pairing WorkManager's runtime context and parameters
 * with a YouTubeRepository drawn from a Dagger provider. Callers get the factory once through
 * create, then call get for each worker.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.cyrora.prism.data.repo.YouTubeRepository;

import dagger.internal.Provider;

public final class YouTubeRecheckWorker_Factory {
  private final Provider<YouTubeRepository> youtubeProvider;

  private YouTubeRecheckWorker_Factory(Provider<YouTubeRepository> youtubeProvider) {
    this.youtubeProvider = youtubeProvider;
  }

  public YouTubeRecheckWorker get(Context appContext, WorkerParameters workerParams) {
    // The repository is requested from the provider on every call, so its Dagger scope decides
    // whether workers share one instance.
    return newInstance(appContext, workerParams, youtubeProvider.get());
  }

  public static YouTubeRecheckWorker_Factory create(Provider<YouTubeRepository> youtubeProvider) {
    return new YouTubeRecheckWorker_Factory(youtubeProvider);
  }

  public static YouTubeRecheckWorker newInstance(Context appContext,
      WorkerParameters workerParams, YouTubeRepository youtube) {
    return new YouTubeRecheckWorker(appContext, workerParams, youtube);
  }
}
