package com.cyrora.prism.di

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import com.cyrora.prism.palette.PaletteRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * App-wide singletons: cover image loading and cover-derived adaptive color.
 *
 * Both bindings take the application context, so nothing here holds an Activity.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Returns Coil's process-wide loader, so injected users and SingletonImageLoader callers share
     * one instance.
     */
    @Provides
    @Singleton
    fun imageLoader(
        @ApplicationContext context: Context,
    ): ImageLoader = SingletonImageLoader.get(context)

    /**
     * Takes the loader provided above, so palette work reuses that same singleton.
     */
    @Provides
    @Singleton
    fun paletteRepository(
        @ApplicationContext context: Context,
        imageLoader: ImageLoader,
    ): PaletteRepository = PaletteRepository(context, imageLoader)
}
