/*
 * Builds SponsorSheetViewModel instances for dependency injection. create wraps a StatsRepository
 * provider. Each get call asks that provider for a repository and passes it to newInstance, which
 * calls the view model constructor.
 */
package com.cyrora.prism.ui.nowplaying;

import com.cyrora.prism.data.repo.StatsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SponsorSheetViewModel_Factory implements Factory<SponsorSheetViewModel> {
  private final Provider<StatsRepository> statsProvider;

  private SponsorSheetViewModel_Factory(Provider<StatsRepository> statsProvider) {
    this.statsProvider = statsProvider;
  }

  @Override
  public SponsorSheetViewModel get() {
    // Every call builds a fresh view model from whatever the provider returns at that moment.
    return newInstance(statsProvider.get());
  }

  public static SponsorSheetViewModel_Factory create(Provider<StatsRepository> statsProvider) {
    return new SponsorSheetViewModel_Factory(statsProvider);
  }

  public static SponsorSheetViewModel newInstance(StatsRepository stats) {
    return new SponsorSheetViewModel(stats);
  }
}
