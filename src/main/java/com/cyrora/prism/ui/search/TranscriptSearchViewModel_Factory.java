/*
 * Builds TranscriptSearchViewModel instances for dependency injection from a transcript repository
 * provider and a podcast repository provider. create only stores the two providers. Each get call
 * resolves both, transcripts first, and passes them to newInstance, which calls the view model
 * constructor.
 */
package com.cyrora.prism.ui.search;

import com.cyrora.prism.data.repo.PodcastRepository;
import com.cyrora.prism.data.transcript.TranscriptRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TranscriptSearchViewModel_Factory implements Factory<TranscriptSearchViewModel> {
  private final Provider<TranscriptRepository> transcriptsProvider;

  private final Provider<PodcastRepository> podcastsProvider;

  private TranscriptSearchViewModel_Factory(Provider<TranscriptRepository> transcriptsProvider,
      Provider<PodcastRepository> podcastsProvider) {
    this.transcriptsProvider = transcriptsProvider;
    this.podcastsProvider = podcastsProvider;
  }

  @Override
  public TranscriptSearchViewModel get() {
    // Both providers are asked on every call, so each view model receives the instances they
    // return then. Swapping the argument order would not match the constructor's parameter order.
    return newInstance(transcriptsProvider.get(), podcastsProvider.get());
  }

  public static TranscriptSearchViewModel_Factory create(
      Provider<TranscriptRepository> transcriptsProvider,
      Provider<PodcastRepository> podcastsProvider) {
    return new TranscriptSearchViewModel_Factory(transcriptsProvider, podcastsProvider);
  }

  public static TranscriptSearchViewModel newInstance(TranscriptRepository transcripts,
      PodcastRepository podcasts) {
    return new TranscriptSearchViewModel(transcripts, podcasts);
  }
}
