package com.cyrora.prism.ui.stats;

import dagger.internal.Factory;

/**
 * Supplies the marker value for the KeyModule map entry.
 */
public final class StatsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * All callers share one stateless instance. The holder class creates it the first time it is
   * used.
   */
  public static StatsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StatsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StatsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StatsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
