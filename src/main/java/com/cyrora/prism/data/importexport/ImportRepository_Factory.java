/*
 * Creates ImportRepository objects for Dagger from five providers: Context, PrismDatabase,
 * PodcastRepository, QueueRepository and DirectorySearch. create captures the providers, get
 * resolves all of them on each call, and newInstance passes the values to the ImportRepository
 * constructor in that fixed order.
 */
package com.cyrora.prism.data.importexport;

import android.content.Context;

import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.repo.QueueRepository;
import com.cyrora.prism.data.source.DirectorySearch;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ImportRepository_Factory implements Factory<ImportRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<PrismDatabase> dbProvider;

  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<QueueRepository> queueProvider;

  private final Provider<DirectorySearch> directoryProvider;

  private ImportRepository_Factory(Provider<Context> contextProvider,
      Provider<PrismDatabase> dbProvider, Provider<PodcastRepository> podcastsProvider,
      Provider<QueueRepository> queueProvider, Provider<DirectorySearch> directoryProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.podcastsProvider = podcastsProvider;
    this.queueProvider = queueProvider;
    this.directoryProvider = directoryProvider;
  }

  @Override
  public ImportRepository get() {
    // All five dependencies are resolved eagerly here, so a failure in any provider surfaces when
    // the ImportRepository is requested rather than later. Each call yields a new
    // ImportRepository.
    return newInstance(contextProvider.get(), dbProvider.get(), podcastsProvider.get(), queueProvider.get(), directoryProvider.get());
  }

  public static ImportRepository_Factory create(Provider<Context> contextProvider,
      Provider<PrismDatabase> dbProvider, Provider<PodcastRepository> podcastsProvider,
      Provider<QueueRepository> queueProvider, Provider<DirectorySearch> directoryProvider) {
    return new ImportRepository_Factory(contextProvider, dbProvider, podcastsProvider, queueProvider, directoryProvider);
  }

  /**
   * Static entry point that skips the providers. Arguments are positional and must follow the
   * constructor order.
   */
  public static ImportRepository newInstance(Context context, PrismDatabase db,
      PodcastRepository podcasts, QueueRepository queue, DirectorySearch directory) {
    return new ImportRepository(context, db, podcasts, queue, directory);
  }
}
