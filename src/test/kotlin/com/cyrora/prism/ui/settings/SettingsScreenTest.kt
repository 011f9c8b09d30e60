/*
 * Exercises the settings screen through its own route. It toggles a preference and reads it back
 * from the settings flow, asks for an update, imports an OPML list of two feeds, writes a backup
 * zip, and has a restore from a file that is not a backup refused. File pickers are answered by
 * host.pick with content URIs that Robolectric's shadow content resolver serves from strings or
 * collects into a byte stream. The nested shadow changes Toast's looper lookup so a toast can be
 * shown from whichever thread the screen's coroutine resumes on, and ShadowToast reports the
 * latest toast's text.
 */
package com.cyrora.prism.ui.settings

import android.net.Uri
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.composable
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.navigation.SettingsRoute
import com.cyrora.prism.ui.ScreenHost
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "w400dp-h2400dp", shadows = [SettingsScreenTest.AnyThreadToast::class])
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host = ScreenHost()

    @After fun close() = host.close()

    @Test fun changesASettingAndChecksForAnUpdate() {
        host.show(SettingsRoute) { nav -> composable<SettingsRoute> { SettingsScreen(nav) } }
        host.waitFor(compose, "Trim silence")
        // Read first, so the test works whichever way the toggle starts.
        val before = runBlocking { host.graph.settings().settings.first().skipSilence }
        compose.onNodeWithText("Trim silence", ignoreCase = true).performScrollTo().performClick()
        // Polls the settings flow until the tap has been written, rather than asserting once.
        host.until(compose) { host.graph.settings().settings.first().skipSilence != before }
        // Settings live in one DataStore for the whole run: the second tap puts it back.
        compose.onNodeWithText("Trim silence", ignoreCase = true).performClick()
        host.until(compose) { host.graph.settings().settings.first().skipSilence == before }

        // The update feed is the stand-in's.
        compose.onNode(hasText("Check", ignoreCase = true) and hasClickAction()).performScrollTo().performClick()
        host.waitFor(compose, "is available")
    }

    @Test fun importsOpmlAndSavesABackupThroughTheFilePickers() {
        val resolver = shadowOf(host.app.contentResolver)
        // Two outlines whose feed URLs come from host.standIn.feed. Only Quiet Hours must end up
        // followed, and Gone Show must be reported by its text attribute.
        val opml = """<?xml version="1.0"?><opml version="2.0"><body>
            <outline text="Quiet Hours" xmlUrl="${host.standIn.feed("quiet-hours")}"/><outline text="Gone Show" xmlUrl="${host.standIn.feed("gone")}"/>
            </body></opml>"""
        // The supplier hands out a fresh stream each time the URI is opened, so the OPML can be
        // read more than once.
        val subs = Uri.parse("content://documents/subs.opml").also { resolver.registerInputStreamSupplier(it) { opml.byteInputStream() } }
        host.show(SettingsRoute) { nav -> composable<SettingsRoute> { SettingsScreen(nav) } }
        host.waitFor(compose, "Import feeds")
        compose.onNodeWithText("Import feeds", ignoreCase = true).performScrollTo().performClick()
        host.pick(subs)
        host.waitFor(compose, "Not found: Gone Show")
        // Exactly one followed show, titled as the first outline; the feed that failed adds
        // nothing.
        assertEquals(listOf("Quiet Hours"), runBlocking { host.graph.podcasts().observeFollowing().first().map { it.title } })

        val saved = ByteArrayOutputStream()
        // Opening an output stream on this URI writes into saved, so the backup's bytes can be
        // unzipped below.
        val backup = Uri.parse("content://documents/prism-backup.prism").also { resolver.registerOutputStream(it, saved) }
        compose.onNodeWithText("Back up", ignoreCase = true).performScrollTo().performClick()
        host.pick(backup)
        host.until(compose) { ShadowToast.getTextOfLatestToast() == "Backup saved" }
        // generateSequence stops at the first null nextEntry, so this lists every entry name of
        // the zip in order.
        val entries = ZipInputStream(saved.toByteArray().inputStream()).use { zip -> generateSequence { zip.nextEntry?.name }.toList() }
        // Only the database entry is required; the zip may hold other entries too.
        assertTrue("db/prism.db" in entries)

        // A restore asks first; a file that isn't a backup is refused and the library stays.
        val other = Uri.parse("content://documents/notes.txt").also { resolver.registerInputStreamSupplier(it) { "notes".byteInputStream() } }
        compose.onNodeWithText("Restore a backup", ignoreCase = true).performScrollTo().performClick()
        host.pick(other)
        // Without substring, hasText matches the exact label, and hasAnyAncestor(isDialog()) keeps
        // the match to the confirmation dialog's button.
        compose.onNode(hasText("Restore") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        host.until(compose) { ShadowToast.getTextOfLatestToast() == "That isn't a Prism backup." }
        // Still the one show imported above: the refused restore left the library as it was.
        assertEquals(1, runBlocking { host.graph.podcasts().observeFollowing().first().size })
    }

    /**
     * Under the compose test rule a screen's coroutine resumes on the thread that resumed it (on
     * the device it is the main thread), and a Toast needs that thread's looper; this one falls
     * back to the main looper.
     */
    @Implements(Toast::class)
    class AnyThreadToast : ShadowToast() {
        /**
         * An explicit looper is used as given. Otherwise the calling thread's looper is used, and
         * on a thread with none the main looper, so the toast is not refused.
         */
        @Implementation fun getLooper(looper: Looper?): Looper = looper ?: Looper.myLooper() ?: Looper.getMainLooper()
    }
}
