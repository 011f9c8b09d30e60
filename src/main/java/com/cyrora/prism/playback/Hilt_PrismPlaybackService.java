/*
 * Sits under PrismPlaybackService and injects its fields in onCreate, before the media library
 * service's own setup in super.onCreate. The component manager is created on first request and
 * then reused, and generatedComponent reads through it to reach the injector.
 */
package com.cyrora.prism.playback;

import androidx.annotation.CallSuper;
import androidx.media3.session.MediaLibraryService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of PrismPlaybackService: fills the service's injected fields from the service component
 * before the service's own onCreate runs.
 */
public abstract class Hilt_PrismPlaybackService extends MediaLibraryService implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that a thread skipping the lock still sees a fully built manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked locking: the second null test inside the lock keeps two racing threads from
    // each creating a manager.
    if (componentManager == null) {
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

  protected void inject() {
    // The flag makes injection run at most once, so a second inject() call leaves fields that are
    // already set untouched.
    if (!injected) {
      injected = true;
      ((PrismPlaybackService_GeneratedInjector) this.generatedComponent()).injectPrismPlaybackService(UnsafeCasts.<PrismPlaybackService>unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }
}
