/*
 * Fills four injected fields of PrismApplication, the worker factory and the download, backup and
 * settings repositories, from providers given at construction. injectMembers does it in one pass,
 * and the static setters let a single field be set alone.
 */
package com.cyrora.prism;

import androidx.hilt.work.HiltWorkerFactory;

import com.cyrora.prism.data.importexport.BackupRepository;
import com.cyrora.prism.data.repo.DownloadRepository;
import com.cyrora.prism.data.settings.SettingsRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class PrismApplication_MembersInjector implements MembersInjector<PrismApplication> {
  /**
   * Providers are kept instead of values, so each injectMembers call asks them again; whether that
   * yields a new object depends on the binding's scope.
   */
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<BackupRepository> backupProvider;

  private final Provider<SettingsRepository> settingsProvider;

  /**
   * Private, so instances come only from create.
   */
  private PrismApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<DownloadRepository> downloadsProvider, Provider<BackupRepository> backupProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.downloadsProvider = downloadsProvider;
    this.backupProvider = backupProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public void injectMembers(PrismApplication instance) {
    // Fields are set in a fixed order; if a provider throws, the fields after it stay unset.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectDownloads(instance, downloadsProvider.get());
    injectBackup(instance, backupProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static MembersInjector<PrismApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<DownloadRepository> downloadsProvider, Provider<BackupRepository> backupProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new PrismApplication_MembersInjector(workerFactoryProvider, downloadsProvider, backupProvider, settingsProvider);
  }

  /**
   * The field is written directly, so PrismApplication must keep it visible within this package or
   * this will not compile.
   */
  public static void injectWorkerFactory(PrismApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectDownloads(PrismApplication instance, DownloadRepository downloads) {
    instance.downloads = downloads;
  }

  public static void injectBackup(PrismApplication instance, BackupRepository backup) {
    instance.backup = backup;
  }

  public static void injectSettings(PrismApplication instance, SettingsRepository settings) {
    instance.settings = settings;
  }
}
