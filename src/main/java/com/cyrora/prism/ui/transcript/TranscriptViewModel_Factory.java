/*
 * Constructs TranscriptViewModel from a transcript repository, a podcast repository and a
 * transcript generator. The create method captures one Provider for each of these. Every get()
 * resolves all three and passes them through newInstance to the constructor. The factory holds no
 * instances of its own, so each get() can yield a new view model.
 */
package com.cyrora.prism.ui.transcript;

import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.transcript.TranscriptGenerator;
import com.cyrora.prism.data.transcript.TranscriptRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TranscriptViewModel_Factory implements Factory<TranscriptViewModel> {
  private final Provider<TranscriptRepository> transcriptsProvider;

  private final Provider<PodcastRepository> podcastsProvider;

  private final Provider<TranscriptGenerator> generatorProvider;

  private TranscriptViewModel_Factory(Provider<TranscriptRepository> transcriptsProvider,
      Provider<PodcastRepository> podcastsProvider,
      Provider<TranscriptGenerator> generatorProvider) {
    this.transcriptsProvider = transcriptsProvider;
    this.podcastsProvider = podcastsProvider;
    this.generatorProvider = generatorProvider;
  }

  @Override
  public TranscriptViewModel get() {
    // The arguments are resolved left to right: transcripts, then podcasts, then generator. An
    // exception from an earlier provider stops the later ones from being called.
    return newInstance(transcriptsProvider.get(), podcastsProvider.get(), generatorProvider.get());
  }

  public static TranscriptViewModel_Factory create(
      Provider<TranscriptRepository> transcriptsProvider,
      Provider<PodcastRepository> podcastsProvider,
      Provider<TranscriptGenerator> generatorProvider) {
    return new TranscriptViewModel_Factory(transcriptsProvider, podcastsProvider, generatorProvider);
  }

  /**
   * This is static, so a caller with already-resolved dependencies can build the view model
   * without going through the providers.
   */
  public static TranscriptViewModel newInstance(TranscriptRepository transcripts,
      PodcastRepository podcasts, TranscriptGenerator generator) {
    return new TranscriptViewModel(transcripts, podcasts, generator);
  }
}
