package com.cyrora.prism.data.update

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Reaching the updater from broadcast receivers the container never constructs.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface UpdaterEntryPoint {
    /**
     * Installed in the singleton component, so every receiver gets the one application-wide
     * updater.
     */
    fun updater(): AppUpdater
}
