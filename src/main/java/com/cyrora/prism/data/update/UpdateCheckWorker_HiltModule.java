/*
 * Adds the UpdateCheckWorker assisted factory to the string-keyed map of worker factories.
 */
package com.cyrora.prism.data.update;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/** Registers {@link UpdateCheckWorker} in the Hilt-provided {@code WorkerFactory}'s map. */
@dagger.Module
public interface UpdateCheckWorker_HiltModule {

    /**
     * The key must equal UpdateCheckWorker's fully qualified class name, because the lookup uses
     * that name.
     */
    @Binds
    @IntoMap
    @StringKey("com.cyrora.prism.data.update.UpdateCheckWorker")
    WorkerAssistedFactory<? extends ListenableWorker> bind(UpdateCheckWorker_AssistedFactory factory);
}
