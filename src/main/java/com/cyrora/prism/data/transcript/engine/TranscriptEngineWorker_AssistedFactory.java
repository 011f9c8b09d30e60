/*
 * Declares the assisted factory that builds TranscriptEngineWorker instances from a context and
 * worker parameters.
 */
package com.cyrora.prism.data.transcript.engine;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface TranscriptEngineWorker_AssistedFactory extends WorkerAssistedFactory<TranscriptEngineWorker> {
}
