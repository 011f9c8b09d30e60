/*
 * Builds WaveformWorker instances by combining the per-run context and WorkerParameters with the
 * database, the waveform repository and the settings repository, each taken from a stored
 * provider. get resolves the three providers and calls newInstance, which invokes the constructor
 * with the arguments in its parameter order.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.repo.WaveformRepository;
import com.cyrora.prism.data.settings.SettingsRepository;

import dagger.internal.Provider;

public final class WaveformWorker_Factory {
  private final Provider<PrismDatabase> dbProvider;

  private final Provider<WaveformRepository> waveformsProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private WaveformWorker_Factory(Provider<PrismDatabase> dbProvider,
      Provider<WaveformRepository> waveformsProvider, Provider<SettingsRepository> settingsProvider) {
    this.dbProvider = dbProvider;
    this.waveformsProvider = waveformsProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * The three providers are resolved on each call, in database, waveforms, settings order. Each
   * worker receives whatever those bindings supply when it is created.
   */
  public WaveformWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, dbProvider.get(), waveformsProvider.get(), settingsProvider.get());
  }

  public static WaveformWorker_Factory create(Provider<PrismDatabase> dbProvider,
      Provider<WaveformRepository> waveformsProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new WaveformWorker_Factory(dbProvider, waveformsProvider, settingsProvider);
  }

  /**
   * Its parameter order must match the WaveformWorker constructor, because the arguments are
   * forwarded by position.
   */
  public static WaveformWorker newInstance(Context appContext, WorkerParameters workerParams,
      PrismDatabase db, WaveformRepository waveforms, SettingsRepository settings) {
    return new WaveformWorker(appContext, workerParams, db, waveforms, settings);
  }
}
