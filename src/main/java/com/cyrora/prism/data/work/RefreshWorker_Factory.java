/*
 * Builds RefreshWorker instances, combining the per-run context and WorkerParameters with four
 * injected collaborators: the podcast, download and discover repositories and the SyncEngine. The
 * four providers are stored at construction. get resolves them and passes everything to
 * newInstance, which calls the RefreshWorker constructor. create is the only entry point for
 * making the factory.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.cyrora.prism.data.repo.DiscoverRepository;
import com.cyrora.prism.data.repo.DownloadRepository;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.sync.SyncEngine;

import dagger.internal.Provider;

public final class RefreshWorker_Factory {
  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<SyncEngine> syncProvider;

  private final Provider<DiscoverRepository> discoverProvider;

  private RefreshWorker_Factory(Provider<PodcastRepository> podcastsProvider,
      Provider<DownloadRepository> downloadsProvider, Provider<SyncEngine> syncProvider,
      Provider<DiscoverRepository> discoverProvider) {
    this.podcastsProvider = podcastsProvider;
    this.downloadsProvider = downloadsProvider;
    this.syncProvider = syncProvider;
    this.discoverProvider = discoverProvider;
  }

  /**
   * Every call resolves the providers in podcasts, downloads, sync, discover order. That order
   * differs from the constructor's parameter list order for the factory.
   */
  public RefreshWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, podcastsProvider.get(), downloadsProvider.get(), syncProvider.get(), discoverProvider.get());
  }

  public static RefreshWorker_Factory create(Provider<PodcastRepository> podcastsProvider,
      Provider<DownloadRepository> downloadsProvider, Provider<SyncEngine> syncProvider,
      Provider<DiscoverRepository> discoverProvider) {
    return new RefreshWorker_Factory(podcastsProvider, downloadsProvider, syncProvider, discoverProvider);
  }

  /**
   * Its parameter order matches the RefreshWorker constructor. Because all four dependency types
   * differ, a mismatched order fails to compile rather than passing the wrong object.
   */
  public static RefreshWorker newInstance(Context appContext, WorkerParameters workerParams,
      PodcastRepository podcasts, DownloadRepository downloads, SyncEngine sync,
      DiscoverRepository discover) {
    return new RefreshWorker(appContext, workerParams, podcasts, downloads, sync, discover);
  }
}
