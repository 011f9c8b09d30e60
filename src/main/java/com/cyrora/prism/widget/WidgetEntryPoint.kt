package com.cyrora.prism.widget

import com.cyrora.prism.data.repo.EpisodePalettes
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.settings.SettingsRepository
import com.cyrora.prism.playback.PlayerConnection
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt entry point for the widget; the app's singletons are pulled from the
 * app component.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WidgetEntryPoint {
    /**
     * Glance callbacks are not built by Hilt, so they read each of these dependencies through an
     * accessor.
     */
    fun player(): PlayerConnection
    fun settings(): SettingsRepository
    fun podcasts(): PodcastRepository
    fun episodePalettes(): EpisodePalettes
}
