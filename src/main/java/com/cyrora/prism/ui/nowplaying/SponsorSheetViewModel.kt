package com.cyrora.prism.ui.nowplaying

import androidx.lifecycle.ViewModel
import com.cyrora.prism.data.repo.StatsRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class SponsorSheetViewModel
@Inject
constructor(
  private val stats: StatsRepository,
) : ViewModel() {
  // Hands back the repository's flow for showId with nothing cached here.
  fun saved(showId: String): Flow<Long> =
    stats.sponsorSaved(showId)
}
