/*
 * Declares the assisted factory that builds RefreshWorker from runtime worker arguments.
 */
package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface RefreshWorker_AssistedFactory extends WorkerAssistedFactory<RefreshWorker> {
}
