package com.cyrora.prism.data.source

import com.cyrora.prism.data.db.SegmentEntity

/**
 * Supplies regions to skip or mute for a video, if any are known.
 */
interface SegmentProvider {
    /**
     * Returns an empty list when no regions are known for videoId.
     */
    suspend fun segments(videoId: String): List<SegmentEntity>
}
