package com.cyrora.prism.data.repo

import android.app.Application
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DownloadRepositoryTest {
    private val app = AppGraph()
    private val downloads = app.downloads

    @After fun close() = app.close()

    private suspend fun state(id: String) = app.db.episodes().get(id)!!.downloadState

    @Test fun enqueueStartsTheWorkAndTheCapAndCleanupEvictOnlyWhatTheRulesAllow() = runBlocking {
        val (_, e) = app.follow("deep-field")
        app.settings.update { it.copy(downloadCapMb = 2, deleteAfterPlayedHours = 24) }

        downloads.enqueue(e[4])
        assertEquals(1, state(e[4]))
        assertEquals(1, WorkManager.getInstance(app.ctx).getWorkInfosForUniqueWork("download-${e[4]}").get().size)

        // Four finished 1 MB downloads: e0 is queued, e1 was played two days ago.
        val now = System.currentTimeMillis()
        for (id in e.take(4)) {
            val file = File(downloads.directory, "$id.wav").apply { writeBytes(ByteArray(16)) }
            app.db.episodes().setDownload(id, 3, DownloadRepository.MB, file.path)
        }
        app.queue.add(e[0])
        app.db.episodes().importState(e[1], true, 0, now - 48 * 3_600_000L)

        // 4 MB against a 2 MB cap: the played one goes first, then the oldest unplayed, never the
        // queued one.
        assertTrue(downloads.enforceCap())
        assertEquals(listOf(3, 0, 0, 3), e.take(4).map { state(it) })
        assertTrue(!File(downloads.directory, "${e[1]}.wav").exists())

        // Played downloads leave once the retention window has passed.
        app.db.episodes().importState(e[3], true, 0, now - 3_600_000L)
        app.db.episodes().importState(e[0], true, 0, now - 48 * 3_600_000L)
        downloads.cleanupPlayed()
        assertEquals(listOf(0, 3), listOf(e[0], e[3]).map { state(it) })
    }
}
