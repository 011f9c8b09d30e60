package com.cyrora.prism.ui.nowplaying

import androidx.compose.foundation.pager.PagerState
import com.cyrora.prism.designsystem.theme.PrismMotion

// Travel along the pager with the Prism motion feel, not the pager default.
internal class ScrollToPageWithTravel(
  private val pager: PagerState,
  private val page: Int,
  private val motion: PrismMotion,
) {
  suspend operator fun invoke() {
    // The target page is fixed when this is built, so every call scrolls to that same page.
    pager.animateScrollToPage(page, animationSpec = motion.travel())
  }
}
