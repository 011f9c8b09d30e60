/*
 * Declares two Dagger modules that register SettingsViewModel with Hilt's view model maps, both
 * keyed by the class through LazyClassKey.
 */
package com.cyrora.prism.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Binds the injected SettingsViewModel into the map as a ViewModel, so it can be found by
     * class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        SettingsViewModel.class
    )
    @HiltViewModelMap
    public abstract ViewModel binds(SettingsViewModel vm);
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
        SettingsViewModel.class
    )
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
