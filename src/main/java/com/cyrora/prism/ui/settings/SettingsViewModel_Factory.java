/*
 * Builds SettingsViewModel instances for dependency injection from nine providers: settings,
 * import, backup, sync, on-device AI, speech engine, transcript queue, an Android Context and the
 * app updater. create only stores the providers, and nothing is resolved until get is called. Each
 * get call asks every provider once, in constructor order, and passes the results to newInstance,
 * which calls the SettingsViewModel constructor.
 */
package com.cyrora.prism.ui.settings;

import android.content.Context;

import com.cyrora.prism.data.ai.OnDeviceAi;
import com.cyrora.prism.data.importexport.BackupRepository;
import com.cyrora.prism.data.importexport.ImportRepository;
import com.cyrora.prism.data.settings.SettingsRepository;
import com.cyrora.prism.data.sync.SyncEngine;
import com.cyrora.prism.data.transcript.TranscriptQueue;
import com.cyrora.prism.data.transcript.engine.SpeechEngine;
import com.cyrora.prism.data.update.AppUpdater;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  // Each provider field is set once in the constructor and read only by get.
  private final Provider<SettingsRepository> repoProvider;

  private final Provider<ImportRepository> importerProvider;

  private final Provider<BackupRepository> backupProvider;

  private final Provider<SyncEngine> syncProvider;

  private final Provider<OnDeviceAi> aiProvider;

  private final Provider<SpeechEngine> engineProvider;

  private final Provider<TranscriptQueue> transcriptQueueProvider;

  // Supplies the Context passed as the app argument; which Context it yields depends on the
  // binding feeding this provider.
  private final Provider<Context> appProvider;

  private final Provider<AppUpdater> updaterProvider;

  private SettingsViewModel_Factory(Provider<SettingsRepository> repoProvider,
      Provider<ImportRepository> importerProvider, Provider<BackupRepository> backupProvider,
      Provider<SyncEngine> syncProvider, Provider<OnDeviceAi> aiProvider,
      Provider<SpeechEngine> engineProvider, Provider<TranscriptQueue> transcriptQueueProvider,
      Provider<Context> appProvider, Provider<AppUpdater> updaterProvider) {
    this.repoProvider = repoProvider;
    this.importerProvider = importerProvider;
    this.backupProvider = backupProvider;
    this.syncProvider = syncProvider;
    this.aiProvider = aiProvider;
    this.engineProvider = engineProvider;
    this.transcriptQueueProvider = transcriptQueueProvider;
    this.appProvider = appProvider;
    this.updaterProvider = updaterProvider;
  }

  @Override
  public SettingsViewModel get() {
    // All nine providers are called on every get, left to right. A provider that throws therefore
    // stops construction before the later providers are asked. The argument positions must match
    // newInstance's parameters.
    return newInstance(repoProvider.get(), importerProvider.get(), backupProvider.get(), syncProvider.get(), aiProvider.get(), engineProvider.get(), transcriptQueueProvider.get(), appProvider.get(), updaterProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SettingsRepository> repoProvider,
      Provider<ImportRepository> importerProvider, Provider<BackupRepository> backupProvider,
      Provider<SyncEngine> syncProvider, Provider<OnDeviceAi> aiProvider,
      Provider<SpeechEngine> engineProvider, Provider<TranscriptQueue> transcriptQueueProvider,
      Provider<Context> appProvider, Provider<AppUpdater> updaterProvider) {
    return new SettingsViewModel_Factory(repoProvider, importerProvider, backupProvider, syncProvider, aiProvider, engineProvider, transcriptQueueProvider, appProvider, updaterProvider);
  }

  // Builds a view model straight from ready instances without the providers; callers must pass the
  // nine dependencies in exactly this order.
  public static SettingsViewModel newInstance(SettingsRepository repo, ImportRepository importer,
      BackupRepository backup, SyncEngine sync, OnDeviceAi ai, SpeechEngine engine,
      TranscriptQueue transcriptQueue, Context app, AppUpdater updater) {
    return new SettingsViewModel(repo, importer, backup, sync, ai, engine, transcriptQueue, app, updater);
  }
}
