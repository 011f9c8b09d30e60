package com.cyrora.prism.playback.audio

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

/**
 * Streaming dynamics processor for interleaved PCM16: slow RMS follower
 * (300 ms), asymmetric auto gain (up 900 ms, down 120 ms, 12 dB cap, −48 dB
 * gate so pauses don't pump the noise floor), and a brickwall ceiling
 * (0.89 full-scale, 100 ms limiter release). State is carried across calls.
 * All math runs in double.
 */
class VoiceLeveler {
    /** Read from the audio thread. */
    @Volatile var enabled = false

    /**
     * 0 means not yet configured; process then passes samples through unchanged.
     */
    private var sampleRate = 0
    private var channels = 1
    // one-pole coefficients, recomputed when the format is configured
    private var rmsCoef = 0.0
    private var downCoef = 0.0
    private var upCoef = 0.0
    private var limRelease = 0.0

    private var meanSquare = 0.0 // full-scale power domain
    private var gainDb = 0.0
    private var limGain = 1.0

    /** Configure for a format. Resets state (call only when not streaming). */
    fun configure(sampleRate: Int, channels: Int) {
        this.sampleRate = sampleRate
        // At least 1, so count / channels can never divide by zero.
        this.channels = channels.coerceAtLeast(1)
        rmsCoef = coef(RMS_MS)
        downCoef = coef(DOWN_MS)
        upCoef = coef(UP_MS)
        // Example at 48 kHz: the 120 ms constant gives exp(-1/5760) ≈ 0.99983 per frame.
        limRelease = coef(LIMITER_RELEASE_MS)
        reset()
    }

    /** Seek/new stream: keep the learned loudness, drop the limiter tail. */
    fun flush() {
        // Rebuilds the power that would yield the current gain. Example: gainDb 6 → power at −26
        // dB ≈ 0.0025. This keeps the computed target close to the gain already held instead of
        // restarting from silence.
        meanSquare = if (gainDb != 0.0) dbToPower(TARGET_DB - gainDb) else 0.0
        limGain = 1.0
    }

    /** Forget everything. */
    fun reset() {
        meanSquare = 0.0; gainDb = 0.0; limGain = 1.0
    }

    /** Skip the per-sample loop when leveling would be pure passthrough. */
    val idle: Boolean
        get() = !enabled && abs(gainDb) < 0.01 && limGain >= 0.9999

    fun process(input: ShortArray, output: ShortArray, count: Int) {
        if (sampleRate == 0 || idle) {
            if (input !== output) input.copyInto(output, 0, 0, count)
            // When idle, gainDb is already under 0.01 dB; this zeroes that residue.
            gainDb = 0.0 // keep the readout honest while idle
            return
        }
        val frames = count / channels
        var idx = 0
        for (f in 0 until frames) {
            var sum = 0.0
            for (c in 0 until channels) {
                val s = input[idx + c] / FULL_SCALE
                sum += s * s
            }
            val frameMs = sum / channels
            meanSquare = rmsCoef * meanSquare + (1 - rmsCoef) * frameMs

            val targetDb = when {
                !enabled -> 0.0
                else -> {
                    val levelDb = powerToDb(meanSquare)
                    // Below the gate the target equals the current gain, so the gain does not
                    // move.
                    if (levelDb < GATE_DB) gainDb // hold through pauses
                    else (TARGET_DB - levelDb).coerceIn(-MAX_GAIN_DB, MAX_GAIN_DB)
                }
            }
            // A falling gain follows the 120 ms constant and a rising gain the 900 ms one.
            val step = if (targetDb < gainDb) downCoef else upCoef
            gainDb = step * gainDb + (1 - step) * targetDb

            val g = dbToGain(gainDb)
            var peak = 0.0
            for (c in 0 until channels) peak = max(peak, abs(input[idx + c] / FULL_SCALE) * g)
            // limGain recovers toward 1 with the 100 ms constant, then snaps down at once if the
            // peak would pass the ceiling. Example: peak 1.2 gives 0.89 / 1.2 ≈ 0.742.
            limGain = limRelease * limGain + (1 - limRelease) * 1.0
            if (peak * limGain > CEILING) limGain = CEILING / peak
            val applied = g * limGain

            for (c in 0 until channels) {
                val v = input[idx + c] * applied
                // toInt truncates toward zero. The clamp stops values over full scale from
                // wrapping when converted to Short.
                output[idx + c] = v.toInt().coerceIn(-32768, 32767).toShort()
            }
            idx += channels
        }
        // Leftover samples that don't fill a whole frame are copied unchanged.
        while (idx < count) { output[idx] = input[idx]; idx++ } // partial-frame tail, unchanged
    }

    // one-pole smoothing coefficient for a time constant in ms at the current rate
    private fun coef(ms: Double) = exp(-1.0 / ((ms / 1000.0) * sampleRate))

    companion object {
        private const val FULL_SCALE = 32768.0
        const val TARGET_DB = -20.0
        const val GATE_DB = -48.0
        private const val RMS_MS = 300.0
        private const val DOWN_MS = 120.0
        private const val UP_MS = 900.0
        const val MAX_GAIN_DB = 12.0
        const val CEILING = 0.89
        private const val LIMITER_RELEASE_MS = 100.0

        // Floors at −120 dB so zero power never reaches log10(0).
        fun powerToDb(p: Double): Double = if (p <= 1e-12) -120.0 else 10 * log10(p)
        fun dbToPower(db: Double): Double = 10.0.pow(db / 10.0)
        fun dbToGain(db: Double): Double = 10.0.pow(db / 20.0)
    }
}
