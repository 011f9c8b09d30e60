/*
 * Copies each player-affecting field of a Settings onto the service, its remote and its leveling,
 * converting the second-based skip amounts to milliseconds.
 */
package com.cyrora.prism.playback

import com.cyrora.prism.data.settings.Settings

// Apply the player-affecting settings. Voice boost only applies while leveling is off.
internal class SettingsApplier(private val service: PrismPlaybackService) {
    suspend fun apply(s: Settings) {
        service.player.setSkipSilenceEnabled(s.skipSilence)
        service.rewindOnResume = s.rewindOnResume
        // Seconds become milliseconds, so a skipBackSec of 15 gives 15000; the Long literal keeps
        // the product a Long.
        service.remote.skipBackMs = s.skipBackSec * 1000L
        service.remote.skipForwardMs = s.skipForwardSec * 1000L
        service.remote.headphoneBackMs = s.headphoneBackMs
        service.remote.headphoneForwardMs = s.headphoneForwardMs
        service.boostEnabled = s.voiceBoost && !s.levelVoices
        service.applyBoost()
        service.leveling.leveler.enabled = s.levelVoices
        service.leveling.metering = !s.genericWaveform
    }
}
