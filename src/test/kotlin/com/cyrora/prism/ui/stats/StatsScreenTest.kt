/*
 * Seeds two listening-stat rows for one followed show, launches the whole app through PrismAppHost
 * and opens Stats from the Library tab. Today's row alone gives the first totals. Switching to
 * Year adds the row from 100 days back.
 */
package com.cyrora.prism.ui.stats

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.db.ListeningStatEntity
import com.cyrora.prism.ui.home.PrismAppHost
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "h1600dp")
class StatsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = PrismAppHost(compose)

    @After fun close() = app.close()

    @Test fun switchesPeriodAndShowsTotals() {
        runBlocking {
            val (show, _) = app.graph.follow("deep-field")
            val today = LocalDate.now()
            app.graph.db.stats().insertIgnore(ListeningStatEntity(today.toString(), show, listenedMs = 40 * MIN, speedSavedMs = 5 * MIN))
            // 100 days back: outside the week, inside the year.
            app.graph.db.stats().insertIgnore(
                ListeningStatEntity(today.minusDays(100).toString(), show, listenedMs = 120 * MIN, silenceSavedMs = 10 * MIN),
            )
        }
        app.launch()
        app.tab("LIBRARY")
        compose.onNodeWithContentDescription("Stats").performClick()
        app.waitFor("Deep Field Radio")
        // Only today's row is counted: 40 minutes listened and 5 minutes saved by speed.
        app.waitFor("40m")
        app.waitFor("5m")

        app.waitFor("Year").performClick()
        // Year sums both rows: 40 + 120 = 160 minutes listened, shown as 2h 40m, and 5 + 10 = 15
        // minutes saved, speed and silence together.
        app.waitFor("2h 40m")
        app.waitFor("15m")
    }

    private companion object {
        /**
         * Milliseconds in a minute, the unit of the stat columns.
         */
        const val MIN = 60_000L
    }
}
