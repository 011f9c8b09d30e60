/*
 * Fills four fields of an already-built TranscriptService from providers handed in when the
 * injector is made. create stores the providers; injectMembers then pulls one value from each
 * provider and passes it to a static setter that assigns the matching field directly. Those fields
 * must therefore be reachable from this package rather than private. The static setters can also
 * be called on their own with values already at hand, bypassing the providers.
 */
package com.cyrora.prism.transcripts;

import com.cyrora.prism.data.db.PrismDatabase;
import com.cyrora.prism.data.transcript.TranscriptGenerator;
import com.cyrora.prism.data.transcript.TranscriptQueue;
import com.cyrora.prism.data.transcript.TranscriptRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class TranscriptService_MembersInjector implements MembersInjector<TranscriptService> {
  private final Provider<TranscriptQueue> queueProvider;

  private final Provider<TranscriptGenerator> generatorProvider;

  private final Provider<TranscriptRepository> transcriptsProvider;

  private final Provider<PrismDatabase> dbProvider;

  /**
   * Private, so instances come only through create.
   */
  private TranscriptService_MembersInjector(Provider<TranscriptQueue> queueProvider,
      Provider<TranscriptGenerator> generatorProvider,
      Provider<TranscriptRepository> transcriptsProvider, Provider<PrismDatabase> dbProvider) {
    this.queueProvider = queueProvider;
    this.generatorProvider = generatorProvider;
    this.transcriptsProvider = transcriptsProvider;
    this.dbProvider = dbProvider;
  }

  @Override
  public void injectMembers(TranscriptService instance) {
    // Each provider is asked exactly once per injectMembers call, in the order queue, generator,
    // transcripts, db. If one get throws, the fields before it stay set and the later ones are
    // left as they were.
    injectQueue(instance, queueProvider.get());
    injectGenerator(instance, generatorProvider.get());
    injectTranscripts(instance, transcriptsProvider.get());
    injectDb(instance, dbProvider.get());
  }

  public static MembersInjector<TranscriptService> create(
      Provider<TranscriptQueue> queueProvider, Provider<TranscriptGenerator> generatorProvider,
      Provider<TranscriptRepository> transcriptsProvider, Provider<PrismDatabase> dbProvider) {
    return new TranscriptService_MembersInjector(queueProvider, generatorProvider, transcriptsProvider, dbProvider);
  }

  public static void injectQueue(TranscriptService instance, TranscriptQueue queue) {
    instance.queue = queue;
  }

  public static void injectGenerator(TranscriptService instance, TranscriptGenerator generator) {
    instance.generator = generator;
  }

  public static void injectTranscripts(TranscriptService instance,
      TranscriptRepository transcripts) {
    instance.transcripts = transcripts;
  }

  public static void injectDb(TranscriptService instance, PrismDatabase db) {
    instance.db = db;
  }
}
