/*
 * Dagger assisted factory type that builds YouTubeRecheckWorker from the context and parameters
 * WorkManager supplies.
 */
package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public abstract interface YouTubeRecheckWorker_AssistedFactory extends WorkerAssistedFactory<YouTubeRecheckWorker> {
}
