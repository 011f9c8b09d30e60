/*
 * Supplies the TranscriptSearchViewModel KeyModule set entry as a Dagger factory. create hands out
 * one shared instance from a holder class that the JVM loads on first use. get boxes the true
 * result of KeyModule.provide.
 */
package com.cyrora.prism.ui.search;

import dagger.internal.Factory;

public final class TranscriptSearchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TranscriptSearchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TranscriptSearchViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TranscriptSearchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TranscriptSearchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
