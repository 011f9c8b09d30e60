/*
 * Base of TranscriptService. Its onCreate injects fields before calling Service.onCreate, so they
 * are set before the subclass's own setup runs. The service component manager is built lazily
 * under a lock and kept for later calls, and generatedComponent goes through it to reach the
 * injector.
 */
package com.cyrora.prism.transcripts;

import android.app.Service;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of TranscriptService: fills its injected fields from the service component in
 * onCreate, before the service's own onCreate runs.
 */
public abstract class Hilt_TranscriptService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so a reader outside the lock never sees a partly built manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_TranscriptService() {
    super();
  }

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      // The lock and the second null check make sure racing threads share a single
      // ServiceComponentManager.
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected void inject() {
    // Guards against a repeat injection if inject() is called again after onCreate.
    if (!injected) {
      injected = true;
      ((TranscriptService_GeneratedInjector) this.generatedComponent()).injectTranscriptService(UnsafeCasts.<TranscriptService>unsafeCast(this));
    }
  }
}
