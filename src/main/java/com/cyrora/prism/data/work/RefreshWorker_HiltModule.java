package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Adds the RefreshWorker assisted factory to the string-keyed map of worker factories.
 */
@dagger.Module
public interface RefreshWorker_HiltModule {

    /**
     * The key must equal RefreshWorker's fully qualified class name for the map lookup to find it.
     */
    @Binds
    @IntoMap
    @StringKey("com.cyrora.prism.data.work.RefreshWorker")
    WorkerAssistedFactory<? extends ListenableWorker> bind(RefreshWorker_AssistedFactory factory);
}
