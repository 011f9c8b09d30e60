/*
 * Dagger assisted factory type that builds YouTubeWaitWorker from the context and parameters
 * WorkManager supplies.
 */
package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public abstract interface YouTubeWaitWorker_AssistedFactory extends WorkerAssistedFactory<YouTubeWaitWorker> {
}
