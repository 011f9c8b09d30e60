/*
 * Registers TranscriptViewModel with Hilt's view model map through two Dagger modules. BindsModule
 * maps the TranscriptViewModel class key to the TranscriptViewModel binding, exposed as a
 * ViewModel. KeyModule adds the same class key to the key set, with the value true.
 */
package com.cyrora.prism.ui.transcript;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TranscriptViewModel_HiltModules {
  private TranscriptViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TranscriptViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(TranscriptViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TranscriptViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
