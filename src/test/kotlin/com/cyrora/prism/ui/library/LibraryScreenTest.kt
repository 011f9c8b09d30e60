/*
 * Launches the full app with followed shows and drives the Library tab. The first test sorts by
 * name, switches between list and grid, and creates, fills, renames and deletes a folder. The
 * second lists a seeded clip and plays it. Order is checked by comparing the top edges of rows in
 * root coordinates, and each step waits for text to appear or vanish before the next.
 */
package com.cyrora.prism.ui.library

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.db.ClipEntity
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.ui.home.PrismAppHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "h1600dp")
class LibraryScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = PrismAppHost(compose)

    @After fun close() {
        // Settings live for the whole process: the next test starts from the defaults.
        runBlocking { app.graph.settings.update { Settings() } }
        app.close()
    }

    /**
     * Waits for the text, then reads the top of its first node's bounds. A smaller value means
     * higher on screen.
     */
    private fun top(text: String) = app.waitFor(text).fetchSemanticsNode().boundsInRoot.top
    /**
     * onNodeWithContentDescription needs exactly one match, so each icon label must be unique on
     * screen when it is clicked.
     */
    private fun icon(label: String) = compose.onNodeWithContentDescription(label).performClick()

    @Test fun showsSortsSwitchesViewAndFilesShowsInFolders() {
        runBlocking {
            app.graph.follow("deep-field")
            app.graph.follow("circuit-notes")
        }
        app.launch()
        app.tab("LIBRARY")
        app.waitFor("Deep Field Radio")
        app.waitFor("Circuit Notes")

        // Tapping the current sort label, Most unplayed first, leads to the A–Z choice.
        app.waitFor("Most unplayed first").performClick()
        app.waitFor("A–Z").performClick()
        // Under A–Z, Circuit Notes comes before Deep Field Radio, so its top edge must be smaller.
        compose.waitUntil(20_000) { top("Circuit Notes") < top("Deep Field Radio") }

        icon("Show as list")
        // List rows carry an unplayed · line that grid cells lack, so that text shows which view
        // is active.
        app.waitFor("unplayed ·")
        icon("Show as grid")
        app.gone("unplayed ·")

        icon("New folder")
        compose.onNode(hasSetTextAction()).performTextInput("Space")
        compose.onNodeWithText("Create").performClick()
        // The new folder starts empty and shows 0 shows.
        app.waitFor("0 shows")
        app.waitFor("Deep Field Radio").performTouchInput { longClick() }
        app.waitFor("Move to folder").performClick()
        // Space appears both as the folder and in the dialog, so the match is narrowed to the
        // dialog's node.
        compose.onNode(hasText("Space") and hasAnyAncestor(isDialog())).performClick()
        app.waitFor("1 show")
        // Once the show is filed, it leaves the top level, and the folder's count reads 1 show.
        app.gone("Deep Field Radio")

        app.waitFor("Space").performClick()
        app.waitFor("Deep Field Radio")
        icon("Rename folder")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("Cosmos")
        compose.onNodeWithText("Rename").performClick()
        app.waitFor("Cosmos")
        icon("Delete folder")
        compose.onNodeWithText("Delete").performClick()
        app.gone("Cosmos")
        // Its show is back at the top level.
        app.waitFor("Deep Field Radio")
    }

    @Test fun listsClipsAndPlaysOne() {
        runBlocking {
            val (_, episodes) = app.graph.follow("deep-field")
            // The clip covers seconds 3 to 8 of the first episode, and its text is what the Clips
            // list shows.
            app.graph.db.clips().insert(ClipEntity(episodeId = episodes.first(), startSec = 3, endSec = 8, text = "Light from the first stars"))
        }
        app.launch()
        app.tab("LIBRARY")
        app.waitFor("Clips").performClick()
        app.waitFor("Light from the first stars")
        // On the Clips page, exactly one node may carry the click label Play.
        compose.onNode(clickLabel("Play")).performClick()
        // The mini player comes up with the clip's episode.
        compose.waitUntil(20_000) { compose.onAllNodes(clickLabel("Play or pause")).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Labels are compared exactly, so Play does not match Play or pause.
     */
    private fun clickLabel(label: String) =
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }
}
