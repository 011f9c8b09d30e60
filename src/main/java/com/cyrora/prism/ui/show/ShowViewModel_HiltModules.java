/*
 * Registers ShowViewModel with Hilt's view model map through two Dagger modules. BindsModule maps
 * the ShowViewModel class key to the ShowViewModel binding, exposed as a ViewModel. KeyModule adds
 * the same class key to the key set, with the value true.
 */
package com.cyrora.prism.ui.show;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShowViewModel_HiltModules {
  private ShowViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShowViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ShowViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ShowViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
