/*
 * Runs the full app through PrismAppHost and exercises the Discover tab. Typing into its search
 * field narrows the directory to one show, and that show's page lists the feed's episodes. Tapping
 * a genre opens its shows and leaves the Browse view. Rows are found by text with no scrolling, on
 * the tall h1600dp screen.
 */
package com.cyrora.prism.ui.discover

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.ui.home.PrismAppHost
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "h1600dp")
class DiscoverScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = PrismAppHost(compose)

    /**
     * PrismAppHost.close closes the activity, destroys the playback service and closes the graph,
     * so each test launches into a fresh host.
     */
    @After fun close() = app.close()

    @Test fun searchesTheDirectoryAndOpensAResult() {
        app.launch()
        app.tab("DISCOVER")
        app.waitFor("Browse")
        // onNode needs exactly one editable node, so the search box must be the only text field on
        // screen at this point.
        compose.onNode(hasSetTextAction()).performTextInput("deep field")
        app.waitFor("1 show")
        compose.onNodeWithText("1 show", ignoreCase = true).assertExists()
        app.waitFor("Deep Field Radio").performClick()
        // The show page previews the feed's episodes.
        app.waitFor("Telescopes at the Bottom")
    }

    @Test fun browsesAGenre() {
        app.launch()
        app.tab("DISCOVER")
        app.waitFor("Technology").performClick()
        app.waitFor("Circuit Notes")
        // gone waits until no Browse text remains, which shows the genre's list has replaced the
        // browse view.
        app.gone("Browse")
    }
}
