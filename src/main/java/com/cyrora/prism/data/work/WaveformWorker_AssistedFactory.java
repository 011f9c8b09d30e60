/*
 * Declares the assisted factory that builds WaveformWorker from runtime worker arguments.
 */
package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface WaveformWorker_AssistedFactory extends WorkerAssistedFactory<WaveformWorker> {
}
