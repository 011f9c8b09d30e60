package com.cyrora.prism.ui.discover

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrora.prism.data.source.ITunesDirectorySearch
import com.cyrora.prism.ui.components.SectionLabel

// Shared, state-free lazy list content used by the Discover screen
internal object DiscoverScreenSingletons {
    // Loading placeholder for the "Rising this week" section
    internal val risingPlaceholder: @Composable LazyItemScope.() -> Unit = {
      SectionLabel(
        text = "Rising this week",
        modifier = Modifier.padding(horizontal = 20.dp)
      )
      Spacer(modifier = Modifier.height(14.dp))
      StripSkeleton(showRank = false)
      Spacer(modifier = Modifier.height(30.dp))
    }

    // Loading placeholder for the ranked "Everyone's playing" section
    internal val playingPlaceholder: @Composable LazyItemScope.() -> Unit = {
      SectionLabel(
        text = "Everyone's playing",
        modifier = Modifier.padding(horizontal = 20.dp),
        trailing = "Top episodes"
      )
      Spacer(modifier = Modifier.height(14.dp))
      StripSkeleton(showRank = true)
      Spacer(modifier = Modifier.height(30.dp))
    }

    // Header of the genre browse section
    internal val browseHeader: @Composable LazyItemScope.() -> Unit = {
      SectionLabel(
        text = "Browse",
        modifier = Modifier.padding(horizontal = 20.dp),
        trailing = "${ITunesDirectorySearch.BROWSE_GENRES.size} categories"
      )
      Spacer(modifier = Modifier.height(12.dp))
    }

    // Loading placeholder row for search results
    internal val resultPlaceholder: @Composable LazyItemScope.(Int) -> Unit = {
      ResultRowSkeleton()
    }
}
