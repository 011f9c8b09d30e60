/*
 * Runs a full backup and restore through BackupRepository, using content URIs served from
 * in-memory streams by the shadow content resolver. The test exports, makes a later change, checks
 * that a zip that isn't a backup is refused without setting the restored flag, then restores and
 * reopens the database to confirm the exported state is back. Finally it starts RestartActivity
 * with the pid of a real child process and expects MainActivity to start only after that process
 * has exited.
 */
package com.cyrora.prism.data.importexport

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Process
import com.cyrora.prism.RestartActivity
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.data.repo.AppGraph
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupRepositoryTest {
    private val app = AppGraph()

    @After fun close() = app.close()

    @Test fun restoreLaysTheBackupOverLaterChangesThenRestartRelaunchesOnceTheOldProcessIsGone() = runBlocking {
        // follow returns episode ids oldest first, so episodes[0] is the oldest one.
        val (id, episodes) = app.follow("quiet-hours")
        app.podcasts.setPlayed(episodes[0], true)
        // Document URIs the way the system file picker hands them over.
        val resolver = shadowOf(app.ctx.contentResolver)
        val saved = ByteArrayOutputStream()
        val backup = Uri.parse("content://documents/library.prism")
        // Export writes into saved, and restore reads a new stream over those same bytes, so
        // restore sees exactly what was exported.
        resolver.registerOutputStream(backup, saved)
        resolver.registerInputStreamSupplier(backup) { saved.toByteArray().inputStream() }
        app.backup.export(backup)

        // Changes made after the backup, then a file that isn't a backup is refused untouched.
        app.podcasts.unfollow(listOf(id))
        val other = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("db/prism.db")); it.write(1) }
        }
        val notBackup = Uri.parse("content://documents/other.zip")
        resolver.registerInputStreamSupplier(notBackup) { other.toByteArray().inputStream() }
        assertEquals("That isn't a Prism backup.", app.backup.restore(notBackup))
        assertFalse(app.backup.consumeRestoredFlag())

        // A null result means the restore succeeded.
        assertNull(app.backup.restore(backup))
        // The flag reads true once and is cleared by that read, so the second call returns false.
        assertTrue(app.backup.consumeRestoredFlag())
        assertFalse(app.backup.consumeRestoredFlag())
        // What the restarted process opens is the library as it was backed up.
        val reopened = DataProvides.database(app.ctx)
        assertTrue(reopened.shows().get(id)!!.following)
        assertTrue(reopened.episodes().get(episodes[0])!!.played)
        reopened.close()

        // BackupRepository.restart() hands RestartActivity its pid and exits; the activity waits
        // for that process to be gone before starting the app again.
        val old = ProcessBuilder("sleep", "30").start()
        val restart = Intent().setClassName(app.ctx.packageName, "com.cyrora.prism.RestartActivity")
            .putExtra("pid", old.pid().toInt())
        Robolectric.buildActivity(RestartActivity::class.java, restart).create()
        val shadowApp = shadowOf(app.ctx as Application)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // While sleep is still running, a second of main-looper time passes without any activity
        // being started.
        assertNull(shadowApp.nextStartedActivity)
        old.destroy()
        old.waitFor()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("com.cyrora.prism.MainActivity", shadowApp.nextStartedActivity.component!!.className)
        // After the relaunch, the test process itself has been killed.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
