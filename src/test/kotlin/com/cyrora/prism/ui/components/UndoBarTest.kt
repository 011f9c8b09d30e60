/*
 * Drives an UndoController against a rendered UndoBar and checks three behaviours in one test. A
 * shown item's UNDO button runs its action exactly once and clears the item. An info item shows
 * with no button and expires on the test clock. Dismissing by the id of a replaced item leaves the
 * newer item showing.
 */
package com.cyrora.prism.ui.components

import android.app.Application
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.hosted
import com.cyrora.prism.designsystem.theme.PrismTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UndoBarTest {
    private val compose = createComposeRule()

    /**
     * Only the rule that hosted builds from compose is annotated, so JUnit sees that rule and not
     * compose on its own.
     */
    @get:Rule val rules = hosted(compose)

    @Test fun undoBarRunsTheUndoOnceAndTimesOut() {
        val undo = UndoController()
        var undone = 0
        compose.setContent { PrismTheme { Box(Modifier.fillMaxSize()) { UndoBar(undo, 0.dp) } } }

        undo.show("Removed from Up Next") { undone++ }
        compose.onNodeWithText("Removed from Up Next").assertExists()
        compose.onNodeWithText("UNDO").performClick()
        compose.waitForIdle()
        assertEquals(1, undone)
        assertNull(undo.current)
        // After the click, current is null, so a second undo() finds nothing to run and the
        // counter stays at 1.
        undo.undo()
        assertEquals(1, undone)

        // an info item has no undo button and goes away by itself after eight seconds
        undo.info("Marked played")
        compose.waitForIdle()
        compose.onNodeWithText("UNDO").assertDoesNotExist()
        // Advancing mainClock by 8 500 ms passes the eight-second lifetime on the test clock
        // rather than on wall time, so the item has expired by the next check.
        compose.mainClock.advanceTimeBy(8_500)
        assertNull(undo.current)

        // a dismiss for a replaced item leaves the newer one showing
        undo.show("Downloading") { undone++ }
        // first keeps the id of the item about to be replaced, so dismiss(first) has to match by
        // id rather than clear whatever is showing.
        val first = undo.current!!.id
        undo.show("Download removed") { undone++ }
        undo.dismiss(first)
        assertEquals("Download removed", undo.current?.message)
    }
}
