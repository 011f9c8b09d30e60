/*
 * Adds the DownloadWorker assisted factory to the string-keyed map of worker factories.
 */
package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface DownloadWorker_HiltModule {

    /**
     * The key has to match DownloadWorker's fully qualified class name for the factory to be
     * found.
     */
    @Binds
    @IntoMap
    @StringKey("com.cyrora.prism.data.work.DownloadWorker")
    WorkerAssistedFactory<? extends ListenableWorker> bind(DownloadWorker_AssistedFactory factory);
}
