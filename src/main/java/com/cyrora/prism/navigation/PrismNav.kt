package com.cyrora.prism.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps the controller so every route change goes through the player sheet rules below.
 */
class PrismNav(private val nav: NavHostController, scope: CoroutineScope) {
    val sheet = PlayerSheet(scope)
    var playerPage by mutableStateOf(0)
        private set
    var discoverResets by mutableIntStateOf(0)
        private set

    /** Move to a show, collapsing the player first. */
    fun show(id: String) = go { nav.navigate(ShowRoute(id)) }

    fun episode(id: String) = go { nav.navigate(EpisodeRoute(id)) }

    fun settings() = go { nav.navigate(SettingsRoute) }

    fun downloads() = go { nav.navigate(DownloadsRoute) }

    fun stats() = go { nav.navigate(StatsRoute) }

    /** Transcript search is a top-level route outside the tabs. */
    fun searchTranscripts() = go { nav.navigate(TranscriptSearchRoute) }

    /** Reveal the player on the given pager page. */
    fun nowPlaying(page: Int = 0) {
        // The page is set before opening so the sheet never shows the previous page first.
        playerPage = page
        sheet.open()
    }

    /** Collapse the player sheet. */
    fun closePlayer() {
        sheet.close()
    }

    /**
     * Page 1 of the player pager holds the transcript.
     */
    fun transcript() = nowPlaying(1)

    /** Back closes the sheet first, then pops. */
    fun back() {
        if (sheet.visible) closePlayer() else nav.popBackStack()
    }

    /** Select a tab. Selecting Discover also resets it. */
    fun tab(tab: PrismTab) {
        // Discover resets even when reached from another tab, not only on reselect.
        closePlayer()
        navigateTab(tab)
        if (tab == PrismTab.Discover) reselect(tab)
    }

    /**
     * Re-selecting the active tab pops its stack to the tab's root.
     * Discover also bumps its reset key.
     */
    fun reselect(tab: PrismTab) {
        // inclusive = false keeps the tab's root on the stack.
        nav.popBackStack(tab.root, inclusive = false)
        if (tab == PrismTab.Discover) discoverResets++
    }

    /** Every destination collapses the sheet first. */
    private fun go(block: () -> Unit) {
        closePlayer()
        block()
    }

    private fun navigateTab(tab: PrismTab) = nav.navigate(tab.graph) {
        // Saving on pop and restoring on return keep each tab's own back stack; single top avoids
        // stacking duplicate tab graphs.
        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}
