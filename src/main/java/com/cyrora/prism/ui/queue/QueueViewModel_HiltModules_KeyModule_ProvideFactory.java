/*
 * Supplies the QueueViewModel KeyModule set entry as a Dagger factory. create returns one shared
 * instance from a lazily loaded holder class. get boxes the true value from KeyModule.provide.
 */
package com.cyrora.prism.ui.queue;

import dagger.internal.Factory;

public final class QueueViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static QueueViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return QueueViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final QueueViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new QueueViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
