/*
 * Holds an episode id, a playback position in milliseconds and a device name.
 */
package com.cyrora.prism.data.sync

data class Handoff(
    val episodeId: String,
    val positionMs: Long,
    val deviceName: String,
)
