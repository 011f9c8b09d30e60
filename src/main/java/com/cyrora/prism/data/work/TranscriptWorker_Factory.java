/*
 * Creates TranscriptWorker instances by adding a TranscriptQueue from the stored provider to the
 * per-run context and WorkerParameters. newInstance calls the constructor directly.
 */
package com.cyrora.prism.data.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.cyrora.prism.data.transcript.TranscriptQueue;

import dagger.internal.Provider;

public final class TranscriptWorker_Factory {
  private final Provider<TranscriptQueue> queueProvider;

  private TranscriptWorker_Factory(Provider<TranscriptQueue> queueProvider) {
    this.queueProvider = queueProvider;
  }

  /**
   * The queue provider is resolved each time a worker is created.
   */
  public TranscriptWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, queueProvider.get());
  }

  public static TranscriptWorker_Factory create(Provider<TranscriptQueue> queueProvider) {
    return new TranscriptWorker_Factory(queueProvider);
  }

  public static TranscriptWorker newInstance(Context appContext, WorkerParameters workerParams,
      TranscriptQueue queue) {
    return new TranscriptWorker(appContext, workerParams, queue);
  }
}
