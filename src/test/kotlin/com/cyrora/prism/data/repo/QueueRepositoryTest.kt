/*
 * Tests QueueRepository ordering on a show's episode ids. The first test covers manual adds at the
 * top, automatic adds at the end, move, playNext, removal with undo, and popNext. The second
 * covers a show with waitForYouTube set, whose adds go to a waiting row until they are released or
 * dropped.
 */
package com.cyrora.prism.data.repo

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QueueRepositoryTest {
    private val app = AppGraph()
    private val queue = app.queue

    @After fun close() = app.close()

    @Test fun enqueueMovePlayNextRemoveAndRestoreKeepTheOrder() = runBlocking {
        val (_, e) = app.follow("deep-field")
        // Manual adds go to the top (queueAddsToTop), automatic ones to the end, never twice.
        queue.enqueue(e[0])
        // Added after e0, e1 goes on top; addNew appends e2 once, and the repeated call adds
        // nothing.
        queue.enqueue(e[1])
        queue.addNew(e[2])
        queue.addNew(e[2])
        assertEquals(listOf(e[1], e[0], e[2]), queue.order())

        // Moves the item at index 0 (e1) to index 2.
        queue.move(0, 2)
        assertEquals(listOf(e[0], e[2], e[1]), queue.order())
        queue.playNext(e[1])
        assertEquals(listOf(e[1], e[0], e[2]), queue.order())

        val before = queue.order()
        queue.remove(e[0])
        assertEquals(listOf(e[1], e[2]), queue.order())
        // restoreOrder brings back the removed e0 as well.
        queue.restoreOrder(before)
        assertEquals(before, queue.order())

        // popNext skips exceptId e1, returns e0 and takes it out of the queue.
        assertEquals(e[0], queue.popNext(exceptId = e[1]))
        assertEquals(listOf(e[1], e[2]), queue.upNext().map { it.episode.id })
    }

    @Test fun aShowThatWaitsForYouTubeHoldsAddsUntilReleasedOrDropped() = runBlocking {
        val (id, e) = app.follow("quiet-hours")
        app.podcasts.updateShow(app.db.shows().get(id)!!.copy(waitForYouTube = true))

        // No YouTube match yet: both wait in the hold lane, not the queue.
        queue.enqueue(e[0])
        queue.enqueue(e[1])
        assertTrue(queue.order().isEmpty())
        assertEquals("MANUAL", queue.waitingRow(e[0])!!.origin)

        // releaseNow moves e0 into the queue and deletes its waiting row.
        queue.releaseNow(e[0])
        assertEquals(listOf(e[0]), queue.order())
        assertNull(queue.waitingRow(e[0]))

        val row = queue.waitingRow(e[1])!!
        queue.stopWaiting(e[1])
        assertNull(queue.waitingRow(e[1]))
        assertEquals(listOf(e[0]), queue.order())
        // Undo of stop waiting puts the row back as it was.
        queue.restoreWaiting(row)
        assertNotNull(queue.waitingRow(e[1]))
        // A played episode is never held.
        app.podcasts.setPlayed(e[1], true)
        queue.stopWaiting(e[1])
        // Played and no longer waiting, e1 is queued directly and lands on top.
        queue.enqueue(e[1])
        assertEquals(listOf(e[1], e[0]), queue.order())
    }
}
