package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ShowDao {
    /**
     * Ordered by title, ignoring case.
     */
    @Query("SELECT * FROM shows WHERE following = 1 ORDER BY title COLLATE NOCASE")
    fun observeFollowing(): Flow<List<ShowEntity>>

    /**
     * Followed shows with no episodes still appear, with unplayed and total at 0. An unplayed
     * episode counts only when it was started or published at most a week before the show was
     * followed. Most unplayed first, then by title.
     */
    @Query(
        """
        SELECT shows.*,
          (SELECT COUNT(*) FROM episodes e WHERE e.showId = shows.id AND e.played = 0
            AND (e.positionSec > 0 OR e.publishedAt >= shows.subscribedAt - 604800000)) AS unplayed,
          (SELECT COUNT(*) FROM episodes e WHERE e.showId = shows.id) AS total,
          (SELECT MAX(publishedAt) FROM episodes e WHERE e.showId = shows.id) AS latestAt
        FROM shows WHERE following = 1
        ORDER BY unplayed DESC, title COLLATE NOCASE
        """
    )
    fun observeFollowingWithCounts(): Flow<List<ShowWithCounts>>

    @Query("SELECT * FROM shows WHERE id = :id")
    suspend fun get(id: String): ShowEntity?

    @Query("SELECT * FROM shows WHERE id = :id")
    fun observe(id: String): Flow<ShowEntity?>

    @Query("SELECT * FROM shows WHERE following = 1")
    suspend fun following(): List<ShowEntity>

    /**
     * Clears only the following flag. The row and its settings are kept.
     */
    @Query("UPDATE shows SET following = 0 WHERE id = :id")
    suspend fun unfollow(id: String)

    @Upsert
    suspend fun upsert(show: ShowEntity)

    @Query("SELECT * FROM shows WHERE id IN (:ids)")
    suspend fun getMany(ids: List<String>): List<ShowEntity>

    @Query("UPDATE shows SET autoQueueNew = :on WHERE id IN (:ids)")
    suspend fun setAutoQueue(ids: List<String>, on: Boolean)

    @Query("UPDATE shows SET sponsorBlockEnabled = :on WHERE id IN (:ids)")
    suspend fun setSponsorBlock(ids: List<String>, on: Boolean)

    @Query("UPDATE shows SET autoDownloadCount = :count WHERE id IN (:ids)")
    suspend fun setAutoDownload(ids: List<String>, count: Int)

    /**
     * userSet is stored next to the preference, so a user choice can be told apart from one set by
     * the app.
     */
    @Query("UPDATE shows SET sourcePref = :pref, sourcePrefUserSet = :userSet WHERE id = :id")
    suspend fun setSourcePref(id: String, pref: String, userSet: Boolean)

    // Partial update: only the columns carried by ShowFeedFields are written,
    // the rest of the show row stays untouched.
    @Update(entity = ShowEntity::class)
    suspend fun updateFeedFields(fields: ShowFeedFields)

    // Stores the matched YouTube channel of a show; null clears it.
    @Query("UPDATE shows SET youtubeChannelId = :channelId, youtubeChannelName = :name, youtubeMatchedAt = :at WHERE id = :id")
    suspend fun setYouTubeChannel(id: String, channelId: String?, name: String?, at: Long = System.currentTimeMillis())

    /**
     * Records only the check time and leaves the channel columns as they are. The default time is
     * taken at each call.
     */
    @Query("UPDATE shows SET youtubeMatchedAt = :at WHERE id = :id")
    suspend fun setYouTubeMatchedAt(id: String, at: Long = System.currentTimeMillis())

    /**
     * Excludes shows whose channel id is NULL.
     */
    @Query("SELECT * FROM shows WHERE youtubeChannelId IS NOT NULL")
    suspend fun withYouTubeChannel(): List<ShowEntity>
}
