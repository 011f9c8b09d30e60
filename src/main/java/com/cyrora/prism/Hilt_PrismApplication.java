package com.cyrora.prism;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of PrismApplication: builds the singleton component on first use and fills the
 * application's injected fields before its onCreate body runs.
 */
public abstract class Hilt_PrismApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerPrismApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_PrismApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  /**
   * Injects once; the cast is safe because PrismApplication is the only subclass.
   */
  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((PrismApplication_GeneratedInjector) generatedComponent()).injectPrismApplication(UnsafeCasts.<PrismApplication>unsafeCast(this));
    }
  }
}
