/*
 * Tests the Room database through its DAOs under Robolectric, checking each query's result against
 * rows the test itself wrote. Every test gets the database from DataProvides.database and closes
 * it afterwards. The show and episode helpers fill every column a test doesn't care about with
 * fixed values, so a test names only the fields it checks. The sync tests watch triggers stamp
 * rows and then feed remote states back in. The last test rewinds the file to version 11 and
 * reopens it with MIGRATION_11_12, so its check that show s1 survives depends on DataProvides
 * opening that same prism.db file.
 */
package com.cyrora.prism.data.db

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.data.di.DataProvides
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrismDatabaseTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val db: PrismDatabase by lazy { DataProvides.database(ctx) }

    @After fun close() = db.close()

    /**
     * Title defaults to the id and following to true; the feed URL is built from the id, so show
     * s1 gets a URL ending in /s1.
     */
    private fun show(id: String, title: String = id, following: Boolean = true) =
        ShowEntity(id, title, "author", "", null, "https://feeds.test/$id", null, following = following, subscribedAt = 0)

    /**
     * Episodes default to show s1, publishedAt 0 and 600 seconds; the guid and enclosure URL come
     * from the id, so e1 gets guid-e1 and a URL ending in e1.mp3.
     */
    private fun episode(id: String, showId: String = "s1", publishedAt: Long = 0, title: String = id) =
        EpisodeEntity(id, showId, "guid-$id", null, title = title, publishedAt = publishedAt, durationSec = 600,
            enclosureUrl = "https://feeds.test/$id.mp3", enclosureType = null, enclosureLength = 0, artUrl = null,
            showNotesHtml = "", chaptersUrl = null, transcriptUrl = null)

    /**
     * Expects schema version 12 and a trigger count equal to SyncTriggers.all, then makes three of
     * those triggers fire.
     */
    @Test fun opensOnAFreshInstallWithTheSyncTriggers() = runBlocking {
        assertEquals(12, db.openHelper.readableDatabase.version)
        db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { c ->
            val names = generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
            assertEquals(SyncTriggers.all.size, names.size)
        }
        // A new folder is stamped, a deleted one leaves a tombstone, a queue change stamps the queue.
        val id = db.folders().insert(FolderEntity(name = "News"))
        // single() also fails the test unless exactly one folder is visible to sync.
        val folder = db.sync().allFolders().single()
        assertTrue(folder.syncAt > 0)
        db.folders().delete(id)
        // The tombstone is keyed by the folder's syncId, not its row id; with since = 0 any
        // stamped tombstone is returned.
        assertEquals(listOf(folder.syncId), db.sync().tombstonesSince("folder", 0).map { it.id })
        db.queue().insert(QueueItemEntity("e1", 0))
        // A missing queue stamp becomes 0 and fails the check instead of throwing.
        assertTrue((db.sync().metaAt("queue") ?: 0) > 0)
    }

    /**
     * Remote states win only when their stamp is newer than the row's, and an applied one keeps
     * the remote stamp.
     */
    @Test fun pulledStatesKeepTheRemoteStampAndOnlyNewerOnesApply() = runBlocking {
        db.episodes().insertAll(listOf(episode("e1")))
        db.episodes().updatePosition("e1", 30)
        // updatePosition must have stamped the row through a trigger, so local is the row's
        // current stamp.
        val local = db.sync().episodeSyncAt("e1")!!
        assertTrue(local > 0)
        // A remote stamp of local - 1 loses, so no row is updated.
        assertEquals(0, db.sync().applyEpisode("e1", 99, true, null, local - 1))
        // A stamp of local + 5 wins and updates 1 row to position 120, not played.
        assertEquals(1, db.sync().applyEpisode("e1", 120, false, "vid", local + 5))
        // The row now carries local + 5 and is not restamped by the update, so a pulled state is
        // not reported back as a fresh local change.
        assertEquals(local + 5, db.sync().episodeSyncAt("e1"))
        // With since = local, only the row stamped local + 5 comes back, carrying the pulled
        // position 120.
        assertEquals(listOf(120), db.sync().episodesChangedSince(local, 10).map { it.positionSec })
        // A state for an unknown episode is parked until the episode exists.
        db.sync().park(SyncParkedEntity("e2", "s1", 40, false, null, 7))
        // parkedReady returns only parked states whose episode row exists; e2 has none yet.
        assertEquals(emptyList<SyncParkedEntity>(), db.sync().parkedReady())
        db.episodes().insertAll(listOf(episode("e2")))
        assertEquals(listOf("e2"), db.sync().parkedReady().map { it.episodeId })
        // Replaces the whole queue in this order; 42 becomes the queue's meta stamp, as the last
        // check shows.
        db.sync().replaceQueue(listOf("e2", "e1"), 42)
        assertEquals(listOf("e2", "e1"), db.sync().queueIds())
        assertEquals(42L, db.sync().metaAt("queue"))
    }

    @Test fun followAndUnfollowAShow() = runBlocking {
        db.shows().upsert(show("s1", "beta"))
        db.shows().upsert(show("s2", "Alpha"))
        db.episodes().insertAll(listOf(episode("e1", publishedAt = 100), episode("e2", publishedAt = 200)))
        db.episodes().setPlayed("e2", true)
        // s2 comes before s1, so the list is ordered by title (Alpha before beta), not by id.
        assertEquals(listOf("s2", "s1"), db.shows().observeFollowing().first().map { it.id })
        val counts = db.shows().observeFollowingWithCounts().first().associateBy { it.show.id }
        // Both episodes default to show s1. e2 is played, so 1 of 2 is unplayed, and latestAt is
        // the newest publishedAt, 200.
        assertEquals(Triple(1, 2, 200L), counts.getValue("s1").let { Triple(it.unplayed, it.total, it.latestAt) })
        // A show with no episodes still appears, with zero counts and a null latestAt.
        assertEquals(Triple(0, 0, null), counts.getValue("s2").let { Triple(it.unplayed, it.total, it.latestAt) })

        // unfollow keeps the show row and only clears following, as get() shows below.
        db.shows().unfollow("s1")
        assertEquals(listOf("s2"), db.shows().following().map { it.id })
        assertEquals(false, db.shows().get("s1")?.following)
    }

    @Test fun episodesOfAShowNewestFirstAndARefreshKeepsPlayState() = runBlocking {
        db.episodes().insertAll(listOf(episode("old", publishedAt = 1), episode("new", publishedAt = 2)))
        db.episodes().updatePosition("old", 300)
        // The same feed again: stored rows stay, feed fields are refreshed.
        db.episodes().insertAll(listOf(episode("old", publishedAt = 1)))
        // Only the title differs from the stored row; updateFeedFields rewrites feed columns and
        // leaves playback columns such as position untouched.
        val e = episode("old", publishedAt = 1, title = "Renamed")
        db.episodes().updateFeedFields(listOf(EpisodeFeedFields(e.id, e.number, e.season, e.title, e.publishedAt,
            e.durationSec, e.enclosureUrl, e.enclosureType, e.enclosureLength, e.artUrl, e.showNotesHtml,
            e.chaptersUrl, e.transcriptUrl)))
        val list = db.episodes().observeByShow("s1").first()
        // Newest first: publishedAt 2 sorts before 1.
        assertEquals(listOf("new", "old"), list.map { it.id })
        // list[1] is old: it has the refreshed title and still has position 300.
        assertEquals("Renamed" to 300, list[1].title to list[1].positionSec)
        db.episodes().setPlayed("old", true)
        // Marking an episode played resets its saved position to 0.
        assertEquals(0, db.episodes().get("old")?.positionSec)
    }

    @Test fun theQueueKeepsItsOrder() = runBlocking {
        db.shows().upsert(show("s1"))
        db.episodes().insertAll(listOf(episode("a"), episode("b"), episode("c")))
        // An empty queue reports -1, so max + 1 gives 0 for the first item.
        assertEquals(-1, db.queue().maxPosition())
        db.queue().upsertAll(listOf(QueueItemEntity("b", 0), QueueItemEntity("a", 1), QueueItemEntity("c", 2)))
        // b is already queued, so this insert at position 9 has no effect and b stays first.
        db.queue().insert(QueueItemEntity("b", 9))
        assertEquals(listOf("b", "a", "c"), db.queue().observe().first().map { it.episode.id })
        db.episodes().setPlayed("a", true)
        // clearPlayed removes a. The remaining rows keep their positions, so the maximum is still
        // c's 2.
        db.queue().clearPlayed()
        assertEquals(listOf("b", "c"), db.queue().all().map { it.episodeId })
        assertEquals(2, db.queue().maxPosition())
    }

    @Test fun clipsCarryTheirEpisode() = runBlocking {
        db.episodes().insertAll(listOf(episode("e1")))
        val first = db.clips().insert(ClipEntity(episodeId = "e1", startSec = 10, endSec = 40, text = null, createdAt = 1))
        // A clip whose episode has no row is still stored.
        db.clips().insert(ClipEntity(episodeId = "gone", startSec = 0, endSec = 30, text = "hi", createdAt = 2))
        val clips = db.clips().observeAll().first()
        // The later clip, createdAt 2, is listed first.
        assertEquals(listOf("gone", "e1"), clips.map { it.clip.episodeId })
        // The missing episode comes back as null rather than dropping the clip.
        assertNull(clips[0].episode)
        assertEquals("e1", clips[1].episode?.id)
        db.clips().delete(first)
        assertEquals(1, db.clips().observeCount().first())
    }

    @Test fun foldersKeepTheirOrderAndHoldShows() = runBlocking {
        db.shows().upsert(show("s1"))
        assertEquals(-1, db.folders().maxPosition())
        // B is inserted before A but with the higher position, so the listing below follows
        // position, not insert order.
        val b = db.folders().insert(FolderEntity(name = "B", position = 1))
        val a = db.folders().insert(FolderEntity(name = "A", position = 0))
        db.folders().rename(a, "News")
        assertEquals(listOf("News", "B"), db.folders().observeAll().first().map { it.name })
        assertEquals(1, db.folders().maxPosition())
        // fileShows sets folderId on each listed show.
        db.folders().fileShows(listOf("s1"), b)
        assertEquals(b, db.shows().get("s1")?.folderId)
        // emptyFolder clears folderId on the folder's shows, so s1 is no longer in any folder.
        db.folders().emptyFolder(b)
        assertNull(db.shows().get("s1")?.folderId)
    }

    @Test fun statsAddUpByDay() = runBlocking {
        for ((day, show) in listOf("2025-01-01" to "s1", "2025-01-02" to "s1", "2025-01-02" to "s2", "2025-01-02" to "s1")) {
            // insertIgnore creates the day and show row only when it is missing, so the repeated
            // pair keeps its row and add accumulates onto it.
            db.stats().insertIgnore(ListeningStatEntity(day, show))
            db.stats().add(day, show, 1000, 100, 10, 1)
        }
        // Three adds of 1000 ms fall on the second day, which totals 3000.
        assertEquals(listOf(DayStat("2025-01-02", 3000, 333)), db.stats().observeByDay("2025-01-02").first())
        // Starting from the first day covers both days: s1 got three adds (3000) and s2 one
        // (1000), larger total first.
        assertEquals(listOf("s1" to 3000L, "s2" to 1000L), db.stats().observeByShow("2025-01-01").first().map { it.showId to it.listenedMs })
    }

    @Test fun theWaitingLaneLeavesOutQueuedEpisodes() = runBlocking {
        db.shows().upsert(show("s1"))
        db.episodes().insertAll(listOf(episode("e1"), episode("e2")))
        // e2 is upserted before e1, yet all() below lists e1 first, in line with the second values
        // 1 and 2.
        db.waiting().upsert(YouTubeWaitEntity("e2", 2, "auto", 0))
        db.waiting().upsert(YouTubeWaitEntity("e1", 1, "auto", 0))
        db.queue().insert(QueueItemEntity("e2", 0))
        // e2 is in the queue, so observe leaves it out.
        assertEquals(listOf("e1"), db.waiting().observe().first().map { it.episode.id })
        db.waiting().setMatchedAt("e1", 5)
        assertEquals(5L, db.waiting().get("e1")?.matchedAt)
        // all() applies no queue filter and returns both rows.
        assertEquals(listOf("e1", "e2"), db.waiting().all().map { it.episodeId })
    }

    @Test fun aVersion11DatabaseUpgradesThroughMigration11To12() = runBlocking {
        // Version 11 is version 12 without the waveforms table.
        db.shows().upsert(show("s1"))
        // Rewinding the user version makes Room run MIGRATION_11_12 on the next open. The table is
        // dropped first, so the migration has to create it.
        db.openHelper.writableDatabase.run {
            execSQL("DROP TABLE waveforms")
            version = 11
        }
        // The first instance is closed before the same file is reopened by a builder that knows
        // only MIGRATION_11_12.
        db.close()
        val upgraded = Room.databaseBuilder(ctx, PrismDatabase::class.java, "prism.db")
            .addMigrations(MIGRATION_11_12).build()
        try {
            assertEquals("s1", upgraded.shows().get("s1")?.id)
            // Writing and reading a waveform checks that the table the migration created accepts
            // rows and returns the byte array unchanged.
            upgraded.waveforms().put(WaveformEntity("e1", "RSS", 1000, byteArrayOf(1, 2), true, 3))
            assertArrayEquals(byteArrayOf(1, 2), upgraded.waveforms().get("e1")?.levels)
            assertEquals(12, upgraded.openHelper.readableDatabase.version)
        } finally {
            upgraded.close()
        }
    }
}
