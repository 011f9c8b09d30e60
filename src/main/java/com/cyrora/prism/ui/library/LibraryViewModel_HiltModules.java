/*
 * Registers LibraryViewModel in two maps keyed by class. BindsModule maps the class key to the
 * instance as a ViewModel, and KeyModule maps the same key to true in the key-set map. Both
 * modules use the same LazyClassKey so their entries match.
 */
package com.cyrora.prism.ui.library;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Dagger modules that put {@link LibraryViewModel} into the class-keyed view model maps.
 */
public final class LibraryViewModel_HiltModules {
  private LibraryViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @LazyClassKey(LibraryViewModel.class)
    @IntoMap
    @HiltViewModelMap
    public abstract ViewModel binds(LibraryViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LibraryViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // A constant presence flag; the key-set map uses only the key.
      return true;
    }
  }
}
