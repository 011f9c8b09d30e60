/*
 * Declares the assisted factory that creates UpdateCheckWorker from runtime worker arguments.
 */
package com.cyrora.prism.data.update;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface UpdateCheckWorker_AssistedFactory extends WorkerAssistedFactory<UpdateCheckWorker> {
}
