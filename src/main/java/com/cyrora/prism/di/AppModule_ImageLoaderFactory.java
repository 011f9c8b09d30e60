/*
 * Supplies a Coil ImageLoader to Dagger. Each get() pulls a Context from its provider and passes
 * it to AppModule's imageLoader method, failing fast if that method returns null.
 */
package com.cyrora.prism.di;

import android.content.Context;

import coil3.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ImageLoaderFactory implements Factory<ImageLoader> {
  private final Provider<Context> contextProvider;

  private AppModule_ImageLoaderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageLoader get() {
    return imageLoader(contextProvider.get());
  }

  public static AppModule_ImageLoaderFactory create(Provider<Context> contextProvider) {
    return new AppModule_ImageLoaderFactory(contextProvider);
  }

  /**
   * Static, so a caller that already holds a Context can build the loader without a factory. A
   * null from the module throws NullPointerException here.
   */
  public static ImageLoader imageLoader(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.imageLoader(context));
  }
}
