package com.cyrora.prism.ui.components

import com.cyrora.prism.data.db.WaveformEntity

/**
 * Pairs a decoded and a live waveform entity, both read-only.
 */
private class Box1(val decoded: WaveformEntity, val live: WaveformEntity)
