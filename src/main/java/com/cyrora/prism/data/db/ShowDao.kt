package com.cyrora.prism.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ShowDao {
    /**
     * Newest lastPublished comes first.
     */
    @Query("SELECT * FROM shows WHERE following = 1 ORDER BY lastPublished DESC")
    fun observeFollowing(): Flow<List<ShowEntity>>

    /**
     * The LEFT JOIN keeps followed shows that have no episodes. For those, COUNT(e.id) is 0 and
     * the CASE yields 0, so played is 0 too. An episode counts as played at 90 percent or more.
     * For example, episodes at 95, 90 and 40 give total 3, played 2.
     */
    @Query(
        """SELECT s.*, COUNT(e.id) AS total,
            SUM(CASE WHEN e.playedPercent >= 90 THEN 1 ELSE 0 END) AS played
        FROM shows s LEFT JOIN episodes e ON e.showId = s.id
        WHERE s.following = 1 GROUP BY s.id ORDER BY s.lastPublished DESC"""
    )
    fun observeFollowingWithCounts(): Flow<List<ShowWithCounts>>

    @Query("SELECT * FROM shows WHERE id = :id")
    suspend fun get(id: String): ShowEntity?

    @Query("SELECT * FROM shows WHERE id = :id")
    fun observe(id: String): Flow<ShowEntity?>

    @Query("SELECT * FROM shows WHERE following = 1")
    suspend fun following(): List<ShowEntity>

    /**
     * Unfollowing also turns autoQueue off. The row itself is kept.
     */
    @Query("UPDATE shows SET following = 0, autoQueue = 0 WHERE id = :id")
    suspend fun unfollow(id: String)

    @Upsert
    suspend fun upsert(show: ShowEntity)

    @Query("SELECT * FROM shows WHERE id IN (:ids)")
    suspend fun getMany(ids: List<String>): List<ShowEntity>

    @Query("UPDATE shows SET autoQueue = :on WHERE id IN (:ids)")
    suspend fun setAutoQueue(ids: List<String>, on: Boolean)

    @Query("UPDATE shows SET sponsorBlock = :on WHERE id IN (:ids)")
    suspend fun setSponsorBlock(ids: List<String>, on: Boolean)

    @Query("UPDATE shows SET autoDownload = :count WHERE id IN (:ids)")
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

    // Stores the matched YouTube channel of a show.
    @Query("UPDATE shows SET ytChannelId = :channelId, ytChannelName = :name, ytChannelCheckedAt = :at WHERE id = :id")
    suspend fun setYouTubeChannel(id: String, channelId: String, name: String, at: Long = System.currentTimeMillis())

    /**
     * Records only the check time and leaves the channel columns as they are. The default time is
     * taken at each call.
     */
    @Query("UPDATE shows SET ytChannelCheckedAt = :at WHERE id = :id")
    suspend fun setYouTubeMatchedAt(id: String, at: Long = System.currentTimeMillis())

    /**
     * Excludes shows whose channel id is NULL or an empty string.
     */
    @Query("SELECT * FROM shows WHERE ytChannelId IS NOT NULL AND ytChannelId != ''")
    suspend fun withYouTubeChannel(): List<ShowEntity>
}
