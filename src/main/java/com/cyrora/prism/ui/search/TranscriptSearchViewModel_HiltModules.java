/*
 * Declares two Dagger modules that register TranscriptSearchViewModel with Hilt's view model maps,
 * both keyed by the class through LazyClassKey.
 */
package com.cyrora.prism.ui.search;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TranscriptSearchViewModel_HiltModules {
  private TranscriptSearchViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Binds the injected view model into the map as a ViewModel, so Hilt can look it up by class
     * key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        TranscriptSearchViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(TranscriptSearchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Adds the class key to the key set; the true value only marks that the key is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(
        TranscriptSearchViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
