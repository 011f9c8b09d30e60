/*
 * Checks the charts cache: empty and stale before a fetch, read back equal by a new
 * DiscoverRepository instance, and stale once fetchedAt is 21 hours old.
 */
package com.cyrora.prism.data.repo

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoverRepositoryTest {
    private val app = AppGraph()

    @After fun close() = app.close()

    @Test fun fetchedChartsAreCachedOnDiskUntilStale() = runBlocking {
        assertNull(app.discover.cached())
        assertTrue(app.discover.isStale(null))

        val charts = app.discover.fetch()
        assertEquals(listOf("Deep Field Radio", "The Ledger Hour"), charts.rising.take(2).map { it.title })

        // A cold start reads the same charts back from the file.
        val cold = DiscoverRepository(app.ctx, app.directory, app.palettes, app.db).cached()
        assertEquals(charts, cold)
        assertFalse(app.discover.isStale(cold))
        // Moves fetchedAt back 21 × 3 600 000 ms, which is 21 hours; at that age the charts count
        // as stale.
        assertTrue(app.discover.isStale(charts.copy(fetchedAt = charts.fetchedAt - 21 * 3_600_000L)))
    }
}
