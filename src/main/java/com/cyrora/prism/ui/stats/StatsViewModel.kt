/*
 * Publishes per-show and per-day listening stats for a selectable period as a StateFlow. A period
 * change restarts the chain: the per-show rows for that period are loaded, the shows are looked up
 * by those rows' ids, and then the daily history is joined into one StatsState.
 */
package com.cyrora.prism.ui.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrora.prism.data.repo.PodcastRepository
import com.cyrora.prism.data.repo.StatsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class StatsViewModel @Inject constructor(
    private val stats: StatsRepository,
    private val podcasts: PodcastRepository,
) : ViewModel() {

    /**
     * Starts on Week. Each new value cancels the query chain built for the previous one.
     */
    private val period = MutableStateFlow(StatsPeriod.Week)

    /**
     * The upstream stays active for five seconds after the last collector leaves. Until the first
     * emission, collectors see a default StatsState().
     */
    val state: StateFlow<StatsState> = period.flatMapLatest { p ->
        stats.byShow(p.days).flatMapLatest { byShowRows ->
            val showIds = byShowRows.map { it.showId }
            // A row whose id is missing here still appears, with a null show in its ShowLine.
            val showsById = podcasts.showsById(showIds)
            // History falls back to 30 days when the period has no fixed length.
            stats.byDay(p.days ?: 30).map { byDay ->
                StatsState(
                    period = p,
                    shows = byShowRows.map { ShowLine(showsById[it.showId], it) },
                    days = byDay,
                    loaded = true,
                )
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), StatsState())

    /** Switches the leaderboard window to [p], re-keying the [state] query. */
    fun setPeriod(p: StatsPeriod) {
        // Setting the period already held emits nothing, so the queries do not restart.
        period.value = p
    }
}
