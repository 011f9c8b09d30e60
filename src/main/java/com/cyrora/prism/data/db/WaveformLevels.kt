package com.cyrora.prism.data.db

import kotlin.math.log10

/**
 * Bucket count and level encoding for stored waveforms.
 */
object WaveformLevels {
    const val BUCKETS = 192

    /**
     * RMS of 16-bit PCM → 1..255 on a log scale over the 60 dB below full scale;
     * zero and anything quieter than -60 dBFS map to 1.
     */
    fun fromRms(rms: Double): Byte {
        val dbfs = if (rms <= 0.0) -60.0 else 20.0 * log10(rms / 32768.0)
        // Levels above 127 wrap negative; read with and 0xFF. Example: -20 dBFS gives 170.
        return (1 + ((dbfs + 60.0) / 60.0).coerceIn(0.0, 1.0) * 254.0).toInt().toByte()
    }
}
