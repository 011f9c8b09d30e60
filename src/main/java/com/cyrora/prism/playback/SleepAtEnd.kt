package com.cyrora.prism.playback

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate

/**
 * Sleep at the end of the current episode: armed from the player, consumed by the service when
 * the episode ends.
 */
@Singleton
class SleepAtEnd @Inject constructor() {
    private val _armed = MutableStateFlow(false)
    val armed: StateFlow<Boolean> = _armed.asStateFlow()

    fun set(on: Boolean) {
        _armed.value = on
    }

    /** Whether sleep was armed; disarms it either way. */
    fun consume(): Boolean = _armed.getAndUpdate { false }
}
