/*
 * Adds the TranscriptEngineWorker assisted factory to the string-keyed map of worker factories.
 */
package com.cyrora.prism.data.transcript.engine;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/** Registers {@link TranscriptEngineWorker} in the Hilt-provided {@code WorkerFactory}'s map. */
@dagger.Module
public interface TranscriptEngineWorker_HiltModule {

    /**
     * The string key has to stay identical to TranscriptEngineWorker's fully qualified class name,
     * or the map lookup by class name will not find this factory.
     */
    @Binds
    @IntoMap
    @StringKey("com.cyrora.prism.data.transcript.engine.TranscriptEngineWorker")
    WorkerAssistedFactory<? extends ListenableWorker> bind(TranscriptEngineWorker_AssistedFactory factory);
}
