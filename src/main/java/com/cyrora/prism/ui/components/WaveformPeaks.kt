/*
 * Pairs two optional waveform records, named decoded and live.
 */
package com.cyrora.prism.ui.components

import com.cyrora.prism.data.db.WaveformEntity

class WaveformPeaks(val decoded: WaveformEntity?, val live: WaveformEntity?)
