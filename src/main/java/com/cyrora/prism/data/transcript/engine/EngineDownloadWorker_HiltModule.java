/*
 * Adds the EngineDownloadWorker assisted factory to a string-keyed multibound map of worker
 * factories.
 */
package com.cyrora.prism.data.transcript.engine;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/** Registers {@link EngineDownloadWorker} in the Hilt-provided {@code WorkerFactory}'s map. */
@dagger.Module
public interface EngineDownloadWorker_HiltModule {

    /**
     * The key must equal the worker's fully qualified class name, because the Hilt worker factory
     * looks up entries by the class name WorkManager passes in. If the class is renamed or moved
     * and the key is not updated, no entry matches.
     */
    @Binds
    @IntoMap
    @StringKey("com.cyrora.prism.data.transcript.engine.EngineDownloadWorker")
    WorkerAssistedFactory<? extends ListenableWorker> bind(EngineDownloadWorker_AssistedFactory factory);
}
