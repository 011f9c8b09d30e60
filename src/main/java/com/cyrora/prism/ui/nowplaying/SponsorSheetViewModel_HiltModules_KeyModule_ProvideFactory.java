/*
 * Supplies the KeyModule key set entry as a Dagger factory. create returns one shared instance
 * from a holder class that the JVM loads on first use. get boxes the true result of
 * KeyModule.provide.
 */
package com.cyrora.prism.ui.nowplaying;

import dagger.internal.Factory;

public final class SponsorSheetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SponsorSheetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SponsorSheetViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SponsorSheetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SponsorSheetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
