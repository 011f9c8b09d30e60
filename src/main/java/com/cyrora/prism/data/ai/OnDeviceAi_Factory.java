/*
 * Supplies dependency-free OnDeviceAi objects to Dagger.
 */
package com.cyrora.prism.data.ai;

import dagger.internal.Factory;

public final class OnDeviceAi_Factory implements Factory<OnDeviceAi> {
  @Override
  public OnDeviceAi get() {
    return newInstance();
  }

  public static OnDeviceAi_Factory create() {
    // A single shared factory, created lazily through the holder class. get still returns a new
    // OnDeviceAi on each call.
    return InstanceHolder.INSTANCE;
  }

  public static OnDeviceAi newInstance() {
    return new OnDeviceAi();
  }

  private static final class InstanceHolder {
    static final OnDeviceAi_Factory INSTANCE = new OnDeviceAi_Factory();
  }
}
