/*
 * Lists the four tabs, each pairing a label and colour with the graph that PrismNav navigates to
 * and the root route that reselect pops back to.
 */
package com.cyrora.prism.navigation

import androidx.compose.ui.graphics.Color
import com.cyrora.prism.designsystem.theme.PrismColors

enum class PrismTab(val label: String, val identity: Color, val graph: Any, val root: Any) {
    Home("HOME", PrismColors.tabHome, HomeGraph, HomeRoute),
    Discover("DISCOVER", PrismColors.tabDiscover, DiscoverGraph, DiscoverRoute),
    Library("LIBRARY", PrismColors.tabLibrary, LibraryGraph, LibraryRoute),
    Queue("QUEUE", PrismColors.tabQueue, QueueGraph, QueueRoute),
}
