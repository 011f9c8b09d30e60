package com.cyrora.prism.ui.nowplaying

import androidx.activity.BackEventCompat
import com.cyrora.prism.navigation.PlayerSheet
import kotlinx.coroutines.flow.FlowCollector

// Moves the sheet by a scaled-down share of the back gesture's progress.
internal class BackProgressSnapper(
  private val sheet: PlayerSheet,
) : FlowCollector<BackEventCompat> {
  override suspend fun emit(value: BackEventCompat) {
    // Progress runs 0 to 1, so the sheet moves at most 0.3; progress 0.5 gives 0.15.
    sheet.snapTo(value.progress * 0.3f)
  }
}
