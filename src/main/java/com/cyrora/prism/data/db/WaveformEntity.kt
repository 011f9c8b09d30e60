package com.cyrora.prism.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlin.math.abs

/**
 * Stored loudness shape of an episode's audio: one byte per bucket (see
 * [WaveformLevels]), stamped with the download [source] it was decoded from and
 * the [durationMs] it describes. One row per episode, upserted whole.
 */
@Entity(tableName = "waveforms")
data class WaveformEntity(
    @PrimaryKey val episodeId: String,
    val source: String,
    val durationMs: Long,
    val levels: ByteArray,
    // Rows with complete = false are picked again by WaveformDao.nextToDecodeExcept.
    val complete: Boolean,
    val updatedAt: Long,
) {
    companion object {
        const val LIVE = "LIVE"
    }

    /** True when [ms] is positive and within 2% of the stored duration. */
    fun fits(ms: Long) = ms > 0 && abs(ms - durationMs) <= durationMs / 50

    // ByteArray has identity equals/hashCode, so levels are compared by content;
    // the hash uses episodeId + updatedAt only.
    override fun equals(other: Any?) = other is WaveformEntity &&
        other.episodeId == episodeId && other.source == source &&
        other.durationMs == durationMs && other.complete == complete &&
        other.updatedAt == updatedAt &&
        other.levels.contentEquals(levels)

    /**
     * Equal rows always share episodeId and updatedAt, so equal rows hash equal; rows differing
     * only in levels still collide.
     */
    override fun hashCode() = 31 * episodeId.hashCode() + updatedAt.hashCode()
}
