package com.cyrora.prism.ui.home

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ActivityScenario
import com.cyrora.prism.MainActivity
import com.cyrora.prism.data.repo.AppGraph
import com.cyrora.prism.playback.PrismPlaybackService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The app as the launcher starts it (MainActivity under PrismApplication and its Hilt component,
 * screens with their hiltViewModel()s), its network sent to the stand-in server. [graph] writes to
 * the same database file; what it seeds before [launch] is what the screens first read.
 */
class PrismAppHost(private val compose: ComposeTestRule) {
    val graph = AppGraph()
    private var scenario: ActivityScenario<MainActivity>? = null
    private var service: ServiceController<PrismPlaybackService>? = null

    fun launch() {
        // Robolectric starts no service on bind: the playback service is handed over as Android would.
        val service = Robolectric.buildService(PrismPlaybackService::class.java).create().also { this.service = it }.get()
        shadowOf(graph.ctx as Application).setComponentNameAndServiceForBindService(
            ComponentName(graph.ctx, PrismPlaybackService::class.java),
            service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE)),
        )
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("HOME")
    }

    /** Waits up to 20 s for [text] (a substring, any case) on screen and returns its first node. */
    fun waitFor(text: String): SemanticsNodeInteraction {
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true, ignoreCase = true).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodesWithText(text, substring = true, ignoreCase = true)[0]
    }

    fun gone(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true, ignoreCase = true).fetchSemanticsNodes().isEmpty() }

    fun tab(label: String) {
        compose.onNodeWithText(label).performClick()
    }

    fun close() {
        try {
            scenario?.close()
        } finally {
            // Releases the media session, whose id must be unique in the process.
            service?.destroy()
            graph.close()
        }
    }
}
