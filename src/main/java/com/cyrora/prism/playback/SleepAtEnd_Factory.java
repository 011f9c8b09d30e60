/*
 * Hands Dagger a SleepAtEnd, which needs no dependencies; each get() constructs a new one.
 */
package com.cyrora.prism.playback;

import dagger.internal.Factory;

public final class SleepAtEnd_Factory implements Factory<SleepAtEnd> {
  @Override
  public SleepAtEnd get() {
    return newInstance();
  }

  public static SleepAtEnd_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SleepAtEnd newInstance() {
    return new SleepAtEnd();
  }

  /**
   * The holder class is initialized on the first create() call, so the JVM builds the one shared
   * factory lazily and thread-safely.
   */
  private static final class InstanceHolder {
    static final SleepAtEnd_Factory INSTANCE = new SleepAtEnd_Factory();
  }
}
