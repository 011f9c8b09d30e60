/*
 * Binds WaveformWorker's assisted factory into Dagger's string-keyed map of worker factories.
 */
package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface WaveformWorker_HiltModule {
  /**
   * The key must equal the worker's full class name, because the factory is looked up by name.
   */
  @Binds
  @IntoMap
  @StringKey("com.cyrora.prism.data.work.WaveformWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(WaveformWorker_AssistedFactory factory);
}
