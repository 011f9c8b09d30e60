/*
 * Declares the assisted factory that builds DownloadWorker from runtime worker arguments.
 */
package com.cyrora.prism.data.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface DownloadWorker_AssistedFactory extends WorkerAssistedFactory<DownloadWorker> {
}
