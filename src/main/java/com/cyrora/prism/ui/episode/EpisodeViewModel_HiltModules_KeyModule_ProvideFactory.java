/*
 * Wraps KeyModule.provide as a factory for the key-set entry. Both get and the static provide
 * forward to KeyModule.provide and return true. create returns the single instance held in
 * InstanceHolder.
 */
package com.cyrora.prism.ui.episode;

import dagger.internal.Factory;

/**
 * A {@link Factory} for {@link EpisodeViewModel_HiltModules.KeyModule#provide()}.
 */
public final class EpisodeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EpisodeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EpisodeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building the instance until create first touches it, and JVM class
   * initialisation makes that one-time build thread safe.
   */
  private static final class InstanceHolder {
    static final EpisodeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EpisodeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
