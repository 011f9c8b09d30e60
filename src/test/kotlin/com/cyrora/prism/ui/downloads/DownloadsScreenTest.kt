/*
 * Seeds one finished download for a followed show, then opens Library and Downloads in the full
 * app. There it checks the row, flips the delete-after-played and network rules, and removes the
 * download. The file is a real 2048-byte file in the downloads directory, so removal is confirmed
 * on disk as well as on screen. Settings changed here are reset in close before the host shuts
 * down.
 */
package com.cyrora.prism.ui.downloads

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.db.DownloadState
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.ui.home.PrismAppHost
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "h1600dp")
class DownloadsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = PrismAppHost(compose)

    @After fun close() {
        // Settings live for the whole process: the next test starts from the defaults.
        runBlocking { app.graph.settings.update { Settings() } }
        app.close()
    }

    @Test fun listsAndDeletesADownloadAndFlipsItsRules() {
        // The size stored on the row comes from file.length(), so the row and the file on disk
        // agree.
        val file = File(app.graph.downloads.directory, "dark-matter.mp3").apply { writeBytes(ByteArray(2048)) }
        runBlocking {
            val (_, episodes) = app.graph.follow("deep-field")
            // episodes[2] is the feed's third episode, whose title, Dark Matter Hunters, is
            // awaited below; the feed must have at least three episodes.
            app.graph.db.episodes().setDownload(episodes[2], DownloadState.DONE, file.length(), file.path)
            // Starting from 24 hours and Wi-Fi only, one tap on each rule must move it to its next
            // value, 3 days and Any network.
            app.graph.settings.update { it.copy(deleteAfterPlayedHours = 24, autoDownloadWifiOnly = true) }
        }
        app.launch()
        app.tab("LIBRARY")
        compose.onNodeWithContentDescription("Downloads").performClick()
        app.waitFor("Dark Matter Hunters")

        app.waitFor("Delete 24h after played").performClick()
        app.waitFor("Delete 3 days after played")
        app.waitFor("Wi-Fi only").performClick()
        app.waitFor("Any network")

        compose.onNodeWithContentDescription("Remove download").performClick()
        app.gone("Dark Matter Hunters")
        // The file is polled for up to 20 s, because it is removed after the row leaves the screen
        // rather than at the same moment.
        compose.waitUntil(20_000) { !file.exists() }
    }
}
