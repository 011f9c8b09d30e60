/*
 * Launches the full app with the first three episodes of one feed as the queue and exercises the
 * Queue tab. It drags a row's handle to reorder, swipes a row away and undoes it, and holds a row
 * for YouTube before releasing it. Order on screen is checked by comparing the top edges of rows.
 * The stored order is read through queue.order(), and the two can differ for a moment after a
 * drop.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.cyrora.prism.PrismApplication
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
class QueueScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = PrismAppHost(compose)

    @After fun close() = app.close()

    private fun top(text: String) = app.waitFor(text).fetchSemanticsNode().boundsInRoot.top
    /** Waits until the rows holding [titles] stand in that order, top to bottom. */
    private fun waitOrder(vararg titles: String) =
        compose.waitUntil(20_000) { titles.map(::top).zipWithNext().all { (x, y) -> x < y } }
    private fun clickLabel(label: String) =
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }

    private companion object {
        /**
         * Titles expected for the first three episodes, in the order they are added to the queue.
         */
        const val A = "The Edge of the Observable"
        const val B = "Why Neutrinos"
        const val C = "Dark Matter Hunters"
    }

    @Test fun reordersByDragRemovesWithUndoHoldsAndReleases() {
        // The block's last value is the list returned by onEach, so a, b and c are the first three
        // episodes; the feed must have at least three or destructuring fails.
        val (a, b, c) = runBlocking {
            val (_, episodes) = app.graph.follow("deep-field")
            // Clearing first leaves only these three rows in the queue, whatever follow may have
            // added.
            app.graph.db.queue().clear()
            episodes.take(3).onEach { app.graph.queue.add(it) }
        }
        app.launch()
        app.tab("QUEUE")
        waitOrder(A, B, C)

        // The first row's handle dragged down two rows, slowly.
        compose.onAllNodesWithContentDescription("Reorder", useUnmergedTree = true)[0].performTouchInput {
            down(center)
            // Twenty steps of 2 × 66 dp ÷ 20 move 132 dp in all, two rows if rows sit 66 dp apart.
            // The 20 ms pauses keep the gesture a slow drag.
            repeat(20) { moveBy(Offset(0f, 2 * 66.dp.toPx() / 20f), delayMillis = 20) }
            up()
        }
        waitOrder(B, C, A)
        // The rows show the dropped order at once; the swipe's Undo puts back the stored one.
        compose.waitUntil(20_000) { runBlocking { app.graph.queue.order() } == listOf(b, c, a) }

        // Swiped left, it leaves Up Next; UNDO puts it back in place.
        app.waitFor(B).performTouchInput {
            down(center)
            // Ten steps, each 6% of the row's width to the left, travel 60% of the width before
            // release.
            repeat(10) { moveBy(Offset(-width * 0.06f, 0f), delayMillis = 50) }
            up()
        }
        app.waitFor("Removed from Up Next")
        app.gone(B)
        app.waitFor("UNDO").performClick()
        // UNDO puts B back at its old place, ahead of C and A.
        waitOrder(B, C, A)

        // The hourglass holds the first row for YouTube; Add releases it into Up Next.
        compose.onAllNodes(clickLabel("Wait for YouTube"))[0].performClick()
        app.waitFor("Waiting for YouTube")
        // The release action is awaited, since it appears only once the row is held.
        compose.waitUntil(20_000) { compose.onAllNodes(clickLabel("Add to Up Next now")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(clickLabel("Add to Up Next now")).performClick()
        app.waitFor("Added to Up Next")
        // No Add to Up Next now action is left once the held row has been released.
        compose.waitUntil(20_000) { compose.onAllNodes(clickLabel("Add to Up Next now")).fetchSemanticsNodes().isEmpty() }
        app.waitFor(B)
    }
}
