/*
 * Builds TranscriptEngineWorker instances by combining the per-run context and WorkerParameters
 * with a SpeechEngine, a TranscriptQueue and a TranscriptRepository taken from stored providers.
 * get resolves all three dependencies on each call and then delegates to newInstance, which calls
 * the worker's constructor with the arguments in the constructor's order.
 */
package com.cyrora.prism.data.transcript.engine;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.cyrora.prism.data.transcript.TranscriptQueue;
import com.cyrora.prism.data.transcript.TranscriptRepository;

import dagger.internal.Provider;

public final class TranscriptEngineWorker_Factory {
  private final Provider<SpeechEngine> engineProvider;

  private final Provider<TranscriptQueue> queueProvider;

  private final Provider<TranscriptRepository> transcriptsProvider;

  private TranscriptEngineWorker_Factory(Provider<SpeechEngine> engineProvider,
      Provider<TranscriptQueue> queueProvider,
      Provider<TranscriptRepository> transcriptsProvider) {
    this.engineProvider = engineProvider;
    this.queueProvider = queueProvider;
    this.transcriptsProvider = transcriptsProvider;
  }

  /**
   * The providers are resolved in engine, queue, repository order. Each worker built here receives
   * whatever instances those bindings hand out at the moment it is created.
   */
  public TranscriptEngineWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, engineProvider.get(), queueProvider.get(), transcriptsProvider.get());
  }

  public static TranscriptEngineWorker_Factory create(Provider<SpeechEngine> engineProvider,
      Provider<TranscriptQueue> queueProvider, Provider<TranscriptRepository> transcriptsProvider) {
    return new TranscriptEngineWorker_Factory(engineProvider, queueProvider, transcriptsProvider);
  }

  /**
   * Its parameter order has to match the TranscriptEngineWorker constructor, because the arguments
   * are passed by position.
   */
  public static TranscriptEngineWorker newInstance(Context appContext,
      WorkerParameters workerParams, SpeechEngine engine, TranscriptQueue queue,
      TranscriptRepository transcripts) {
    return new TranscriptEngineWorker(appContext, workerParams, engine, queue, transcripts);
  }
}
