package com.cyrora.prism.data.repo

import android.content.Context
import android.util.Log
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.SegmentEntity
import com.cyrora.prism.data.source.SegmentProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Skip segments with SponsorBlock as the source of truth.
 *
 * Cached lookups expire: videos with segments go stale after [FULL_TTL]; ones with none are
 * retried sooner, after [EMPTY_TTL].
 */
@Singleton
class SegmentRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: PrismDatabase,
    private val provider: SegmentProvider,
) {
    // Debug switch: a file named debug-no-sponsorblock in the app's files directory hides all
    // segments from segments() and the single-video observe().
    private val hidden: Boolean
        get() = File(context.filesDir, "debug-no-sponsorblock").exists()

    suspend fun segments(videoId: String, force: Boolean = false): List<SegmentEntity> {
        if (hidden) return emptyList()
        val dao = db.segments()
        val cached = dao.forVideo(videoId)
        val checkedAt = cached.maxOfOrNull { it.fetchedAt } ?: 0L
        val realSegments = cached.filter { it.category != NONE }
        val ttl = if (realSegments.isEmpty()) EMPTY_TTL else FULL_TTL
        if (!force && cached.isNotEmpty() && System.currentTimeMillis() - checkedAt < ttl) {
            return realSegments
        }
        val fresh = try {
            provider.segments(videoId)
        } catch (t: Throwable) {
            Log.w(TAG, "SponsorBlock lookup failed for $videoId", t)
            // On failure the cached rows are returned even if stale, and nothing is stored, so the
            // next call tries SponsorBlock again.
            return realSegments
        }
        store(videoId, fresh)
        return fresh
    }

    /**
     * Null means never checked; the placeholder row still gives a time after an empty result.
     */
    fun observeCheckedAt(videoId: String): Flow<Long?> =
        db.segments().observeForVideo(videoId).map { rows -> rows.maxOfOrNull { it.fetchedAt } }

    fun observe(videoId: String): Flow<List<SegmentEntity>> =
        db.segments().observeForVideo(videoId).map {
            if (hidden) emptyList()
            else it.filter { seg -> seg.category != NONE }
        }

    /**
     * This multi-video form ignores the debug switch.
     */
    fun observe(videoIds: List<String>): Flow<List<SegmentEntity>> =
        db.segments().observeForVideos(videoIds).map { it.filter { seg -> seg.category != NONE } }

    private suspend fun store(videoId: String, fresh: List<SegmentEntity>) {
        // Old rows are cleared first so segments that SponsorBlock no longer returns do not
        // linger.
        db.segments().clear(videoId)
        // An empty result is still stored so the next check waits out the TTL instead of
        // hitting SponsorBlock again.
        db.segments().upsertAll(
            fresh.ifEmpty {
                // This placeholder row marks a video as checked with nothing found; its fetchedAt
                // drives the TTL, and the NONE filter hides it from every caller.
                listOf(SegmentEntity(videoId, -1.0, -1.0, NONE, NONE, System.currentTimeMillis()))
            },
        )
    }

    companion object {
        private const val TAG = "Segments"
        // A video with no segments on record is checked again after two hours.
        private const val EMPTY_TTL = 2 * 60 * 60 * 1000L
        /**
         * 24 hours is 86,400,000 ms.
         */
        private const val FULL_TTL = 24 * 60 * 60 * 1000L
        const val NONE = "_none"
    }
}
