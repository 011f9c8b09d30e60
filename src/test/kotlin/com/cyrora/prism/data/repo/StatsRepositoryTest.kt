/*
 * Records listening for three shows through StatsRepository on a Robolectric-built database. It
 * then checks that the per-show, per-day and sponsor totals read back as sums of the recorded
 * amounts, and that a call whose amounts are all zero writes no row.
 */
package com.cyrora.prism.data.repo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.data.db.ShowStat
import com.cyrora.prism.data.di.DataProvides
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatsRepositoryTest {
    @Test fun recordAccumulatesPerShowAndDay() = runBlocking {
        val stats = StatsRepository(DataProvides.database(ApplicationProvider.getApplicationContext()))
        // Show a's two calls sum to 90,000, 5,000, 1,000 and 2,500; the -5 in the next call adds
        // nothing to the second total.
        stats.record("a", 60_000, 5_000, 1_000, 2_000)
        stats.record("a", 30_000, -5, 0, 500)
        stats.record("b", 10_000, 0, 0, 0)
        stats.record("c", 0, 0, 0, 0)   // nothing to add: no row

        assertEquals(
            listOf(ShowStat("a", 90_000, 5_000, 1_000, 2_500), ShowStat("b", 10_000, 0, 0, 0)),
            stats.byShow(7).first(),
        )
        val today = stats.byDay(null).first().single()
        assertEquals(LocalDate.now().toString() to 100_000L, today.day to today.listenedMs)
        // Saved is the day's sum of the last three amounts: 5,000 + 1,000 + 2,500 = 8,500.
        assertEquals(8_500L, today.savedMs)
        assertEquals(2_500L, stats.sponsorSaved("a").first())
        assertEquals(2_500L, stats.sponsorSaved(null).first())
    }
}
