/*
 * Builds DownloadWorker instances by joining the per-run context and WorkerParameters to four
 * injected dependencies: the database, the download repository, an OkHttpClient and a
 * YouTubeClient. The providers are stored at construction, get resolves all four and forwards to
 * newInstance, and newInstance calls the worker's constructor.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.repo.DownloadRepository;
import com.cyrora.prism.data.source.youtube.YouTubeClient;

import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class DownloadWorker_Factory {
  private final Provider<PrismDatabase> dbProvider;

  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<OkHttpClient> httpProvider;

  private final Provider<YouTubeClient> ytProvider;

  private DownloadWorker_Factory(Provider<PrismDatabase> dbProvider,
      Provider<DownloadRepository> downloadsProvider, Provider<OkHttpClient> httpProvider,
      Provider<YouTubeClient> ytProvider) {
    this.dbProvider = dbProvider;
    this.downloadsProvider = downloadsProvider;
    this.httpProvider = httpProvider;
    this.ytProvider = ytProvider;
  }

  /**
   * All four providers are resolved on each call, in database, repository, HTTP client, YouTube
   * client order. Each new worker gets whatever those bindings supply at that moment.
   */
  public DownloadWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, dbProvider.get(), downloadsProvider.get(), httpProvider.get(), ytProvider.get());
  }

  public static DownloadWorker_Factory create(Provider<PrismDatabase> dbProvider,
      Provider<DownloadRepository> downloadsProvider, Provider<OkHttpClient> httpProvider,
      Provider<YouTubeClient> ytProvider) {
    return new DownloadWorker_Factory(dbProvider, downloadsProvider, httpProvider, ytProvider);
  }

  /**
   * Its parameter order matches the DownloadWorker constructor; the arguments are forwarded by
   * position.
   */
  public static DownloadWorker newInstance(Context appContext, WorkerParameters workerParams,
      PrismDatabase db, DownloadRepository downloads, OkHttpClient http, YouTubeClient yt) {
    return new DownloadWorker(appContext, workerParams, db, downloads, http, yt);
  }
}
