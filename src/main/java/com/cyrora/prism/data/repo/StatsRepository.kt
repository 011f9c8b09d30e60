package com.cyrora.prism.data.repo

import com.cyrora.prism.data.db.DayStat
import com.cyrora.prism.data.db.ListeningStatEntity
import com.cyrora.prism.data.db.PrismDatabase
import com.cyrora.prism.data.db.ShowStat
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/** Facade over the listening-stats DAO: convenient writes + flows keyed by a "since" window. */
@Singleton
class StatsRepository @Inject constructor(private val db: PrismDatabase) {

    /**
     * Add durations to today's row for [showId] (insert if missing, then accumulate).
     * Negative amounts are clamped to 0.
     */
    suspend fun record(
        showId: String,
        listenedMs: Long,
        speedSavedMs: Long,
        silenceSavedMs: Long,
        sponsorSavedMs: Long,
    ) {
        // A call with nothing positive to add returns here, so it never creates an all-zero row.
        if (listenedMs <= 0L && speedSavedMs <= 0L && silenceSavedMs <= 0L && sponsorSavedMs <= 0L) return
        // Rows are keyed by the local ISO date (yyyy-MM-dd), so a new row starts at local midnight
        // and date strings sort chronologically.
        val day = LocalDate.now().toString()
        // The row must exist before add() runs so the amounts have something to accumulate into.
        // An existing row is left untouched.
        db.stats().insertIgnore(
            ListeningStatEntity(day, showId),
        )
        db.stats().add(
            day, showId,
            listenedMs.coerceAtLeast(0), speedSavedMs.coerceAtLeast(0),
            silenceSavedMs.coerceAtLeast(0), sponsorSavedMs.coerceAtLeast(0),
        )
    }

    fun byShow(days: Int?): Flow<List<ShowStat>> = db.stats().observeByShow(since(days))
    fun byDay(days: Int?): Flow<List<DayStat>> = db.stats().observeByDay(since(days))

    /** Total sponsor-saved ms — "All time" (showId == null) or one show. */
    fun sponsorSaved(showId: String?): Flow<Long> =
        if (showId == null) db.stats().observeSponsorSavedAll() else db.stats().observeSponsorSaved(showId)

    /**
     * The window includes today: days = 7 gives today minus 6. For null, "0000-00-00" sorts before
     * every ISO date, which means all time.
     */
    private fun since(days: Int?): String =
        if (days == null) "0000-00-00" else LocalDate.now().minusDays(days - 1L).toString()
}
