/*
 * Copies the playback preferences from each emitted settings snapshot into the connection's shared
 * state and leaves every other state field as it was.
 */
package com.cyrora.prism.playback

import com.cyrora.prism.data.settings.Settings
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SettingsStateCollector(private val connection: PlayerConnection) : FlowCollector<Settings> {
    override suspend fun emit(value: Settings) {
        // update reapplies the copy if another writer changes the state meanwhile, so fields set
        // elsewhere, such as shuffle, are not lost.
        connection._state.update { state ->
            // Reapply only settings-derived fields; preserve player-present fields
            state.copy(
                skipSilence = value.skipSilence,
                voiceBoost = value.voiceBoost,
                levelVoices = value.levelVoices,
                chapterMarks = value.chapterMarks,
                genericWaveform = value.genericWaveform,
                skipBackSec = value.skipBackSec,
                skipForwardSec = value.skipForwardSec
            )
        }
    }
}
