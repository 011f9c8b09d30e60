package com.cyrora.prism.data.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.data.di.DataProvides
import com.cyrora.prism.data.repo.StandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdaterTest {
    private val standIn = StandIn()

    @After fun stop() = standIn.stop()

    @Test fun checkOffersOnlyAReleaseNewerThanTheInstalledOneAndInstallRefusesADownloadThatFailsItsHash() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        val updater = AppUpdater_Factory.newInstance(ctx, DataProvides.okHttp())

        assertEquals("1.0.0", updater.installedVersion)
        val release = updater.check()!!
        assertEquals("2.1.0" to 20100, release.version to release.versionCode)
        assertEquals(listOf("Transcripts follow the episode", "Faster feed refresh"), release.notes)
        assertEquals(release, updater.state.value.available)
        // Kept for a cold start.
        assertEquals(release, AppUpdater_Factory.newInstance(ctx, DataProvides.okHttp()).state.value.available)

        // The bytes match the feed's hash, so the file goes on to the package and signer checks,
        // which an APK this install didn't sign fails.
        updater.install(release)
        assertEquals(AppUpdater.Step.Failed("That file isn't an app"), updater.state.value.step)

        // Served bytes that no longer match the feed's hash are refused before any package check.
        File(standIn.data, "updates/prism-2.1.0.apk").appendBytes(byteArrayOf(1))
        updater.resetStep()
        updater.install(release)
        assertEquals(AppUpdater.Step.Failed("The download was damaged. Try again."), updater.state.value.step)

        // A feed whose newest release is the installed 1.0.0 offers nothing, and drops the stored offer.
        File(standIn.data, "updates/release.tsv").writeText("version\tfile\tdate\tnotes\n1.0.0\tprism-2.1.0.apk\t2025-01-10\tFirst release\n")
        assertNull(updater.check())
        assertNull(updater.state.value.available)
    }
}
