/*
 * Declares the assisted factory that builds TranscriptWorker from runtime worker arguments.
 */
package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface TranscriptWorker_AssistedFactory extends WorkerAssistedFactory<TranscriptWorker> {
}
