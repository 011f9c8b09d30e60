package com.cyrora.prism.ui.nowplaying

import androidx.lifecycle.ViewModel
import com.cyrora.prism.data.repo.StatsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class SponsorSheetViewModel
@Inject
constructor(
  private val stats: StatsRepository,
) : ViewModel() {
  // Hands back the repository's flow for showId with nothing cached here; null totals every show.
  fun saved(showId: String?): Flow<Long> =
    stats.sponsorSaved(showId)
}
