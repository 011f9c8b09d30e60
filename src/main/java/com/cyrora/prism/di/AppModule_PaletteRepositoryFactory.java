/*
 * Supplies a PaletteRepository to Dagger. Each get() resolves a Context and then an ImageLoader,
 * in that order, and hands both to AppModule's paletteRepository method; the class itself caches
 * nothing.
 */
package com.cyrora.prism.di;

import android.content.Context;

import coil3.ImageLoader;

import com.cyrora.prism.palette.PaletteRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_PaletteRepositoryFactory implements Factory<PaletteRepository> {
  private final Provider<Context> contextProvider;

  /**
   * Holds a provider rather than a loader, so no ImageLoader is requested until get() runs.
   */
  private final Provider<ImageLoader> imageLoaderProvider;

  private AppModule_PaletteRepositoryFactory(Provider<Context> contextProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    this.contextProvider = contextProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public PaletteRepository get() {
    return paletteRepository(contextProvider.get(), imageLoaderProvider.get());
  }

  public static AppModule_PaletteRepositoryFactory create(Provider<Context> contextProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    return new AppModule_PaletteRepositoryFactory(contextProvider, imageLoaderProvider);
  }

  /**
   * A null result from the module throws NullPointerException through checkNotNullFromProvides
   * instead of reaching the caller.
   */
  public static PaletteRepository paletteRepository(Context context, ImageLoader imageLoader) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.paletteRepository(context, imageLoader));
  }
}
