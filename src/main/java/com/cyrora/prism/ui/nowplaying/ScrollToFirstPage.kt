package com.cyrora.prism.ui.nowplaying

import androidx.compose.foundation.pager.PagerState

// Return to the first page.
internal class ScrollToFirstPage(
  private val pager: PagerState,
) {
  suspend operator fun invoke() {
    // This uses the pager's default animation spec, not the Prism travel motion.
    pager.animateScrollToPage(0)
  }
}
