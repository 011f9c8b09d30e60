/*
 * Adds the TranscriptWorker assisted factory to the string-keyed map of worker factories.
 */
package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/** Registers {@link TranscriptWorker} in the Hilt-provided {@code WorkerFactory}'s map. */
@dagger.Module
public interface TranscriptWorker_HiltModule {

    /**
     * The key must equal TranscriptWorker's fully qualified class name, because the lookup is by
     * that name.
     */
    @Binds
    @IntoMap
    @StringKey("com.cyrora.prism.data.work.TranscriptWorker")
    WorkerAssistedFactory<? extends ListenableWorker> bind(TranscriptWorker_AssistedFactory factory);
}
