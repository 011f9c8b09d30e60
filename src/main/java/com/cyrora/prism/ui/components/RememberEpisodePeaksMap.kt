package com.cyrora.prism.ui.components

import com.cyrora.prism.data.db.WaveformEntity
import kotlinx.coroutines.flow.FlowCollector

/** Maps each pair of waveform entities to a [WaveformPeaks] downstream. */
internal class RememberEpisodePeaksMap(
    private val collector: FlowCollector<WaveformPeaks>,
) : FlowCollector<Pair<WaveformEntity?, WaveformEntity?>> {
    /**
     * Emits exactly one WaveformPeaks per incoming pair. A null entity on either side is passed
     * through as it is.
     */
    override suspend fun emit(value: Pair<WaveformEntity?, WaveformEntity?>) {
        collector.emit(WaveformPeaks(value.first, value.second))
    }
}
