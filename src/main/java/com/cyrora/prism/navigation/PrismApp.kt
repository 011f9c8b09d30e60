/*
 * Builds the app's root screen as one Box. It stacks a navigation host with four tab graphs and
 * several pushed routes, then bottom chrome (mini player and dock), the now-playing sheet, a
 * flying cover and an undo bar. Back stack state from the nav controller picks the highlighted
 * tab, hides the chrome on the transcript page and chooses each route change's transition. Player
 * flows feed the mini player and decide whether an open sheet shows its screen or is closed. Every
 * transition checks reduced motion first, then whether the move is between two tabs, and otherwise
 * slides horizontally; predictive back variants use a finger-following tween that ends by BACK_MS.
 */
package com.cyrora.prism.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import com.cyrora.prism.data.sync.Handoff
import com.cyrora.prism.designsystem.component.RevealScope
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry
import com.cyrora.prism.designsystem.theme.PrismMotion
import com.cyrora.prism.ui.LocalPlayer
import com.cyrora.prism.ui.components.Dock
import com.cyrora.prism.ui.components.EpisodeSwipeViewModel
import com.cyrora.prism.ui.components.LocalChromeInset
import com.cyrora.prism.ui.components.LocalEpisodeSwipe
import com.cyrora.prism.ui.components.LocalUndo
import com.cyrora.prism.ui.components.MiniPlayer
import com.cyrora.prism.ui.components.UndoBar
import com.cyrora.prism.ui.components.UndoController
import com.cyrora.prism.ui.components.dockHeight
import com.cyrora.prism.ui.components.rememberEpisodeSwipeActions
import com.cyrora.prism.ui.discover.DiscoverScreen
import com.cyrora.prism.ui.downloads.DownloadsScreen
import com.cyrora.prism.ui.episode.EpisodeScreen
import com.cyrora.prism.ui.home.HomeScreen
import com.cyrora.prism.ui.library.LibraryScreen
import com.cyrora.prism.ui.nowplaying.NowPlayingScreen
import com.cyrora.prism.ui.queue.QueueScreen
import com.cyrora.prism.ui.search.TranscriptSearchScreen
import com.cyrora.prism.ui.settings.SettingsScreen
import com.cyrora.prism.ui.show.ShowScreen
import com.cyrora.prism.ui.stats.StatsScreen
import com.cyrora.prism.ui.transcript.TranscriptScreen
import com.cyrora.prism.ui.spans
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

@Composable
fun PrismApp(handoffs: Flow<Handoff> = emptyFlow()) {
    val controller = rememberNavController()
    val scope = rememberCoroutineScope()
    // Remembered per controller, so every screen and the sheet logic below share one PrismNav
    // across recompositions.
    val actions = remember(controller) { PrismNav(controller, scope) }
    val motion = LocalPrismMotion.current
    val player = LocalPlayer.current
    val entry by controller.currentBackStackEntryAsState()
    val destination = entry?.destination
    // The whole stack is collected, not just the top entry, because pushed routes such as
    // ShowRoute sit outside every tab graph; with ShowRoute above LibraryRoute, the search below
    // still finds Library.
    val backStack by controller.currentBackStack.collectAsStateWithLifecycle()
    // The selected tab is the one of the topmost back stack entry that belongs to a tab.
    val currentTab = tab(backStack.lastOrNull { tab(it.destination) != null }?.destination) ?: PrismTab.Home
    // When this is null, the mini player hides, the inset drops to dock height plus 12 dp, and an
    // open sheet is closed.
    val nowPlaying by player.nowPlaying.collectAsStateWithLifecycle()
    val uiState by player.state.collectAsStateWithLifecycle()
    val skips by player.skips.collectAsStateWithLifecycle()
    // Being on the transcript route hides both the mini player and the dock.
    val inTranscript = destination?.hasRoute(TranscriptRoute::class) == true
    val showMini = nowPlaying != null && !inTranscript
    // Bottom space the content keeps clear for the dock and, while something plays, the mini player.
    val chromeInset = dockHeight() + if (nowPlaying != null) {
        PrismGeometry.miniPlayerHeight + PrismGeometry.miniPlayerDockGap + PrismGeometry.contentFloorGap
    } else {
        12.dp
    }
    // One controller for the app's lifetime, provided through LocalUndo and also handed to both
    // collectors below.
    val undo = remember { UndoController() }

    // Keyed on the flow, so passing a different handoffs flow cancels the old collection and
    // starts a new one.
    LaunchedEffect(handoffs) {
        handoffs.collect(HandoffCollector(player, undo))
    }
    // Keyed on the player; each jump is handled by JumpUndoCollector with the nav actions, undo
    // controller and player.
    LaunchedEffect(player) {
        player.jump.collect(JumpUndoCollector(actions, undo, player))
    }

    CompositionLocalProvider(LocalUndo provides undo) {
        Box(Modifier.fillMaxSize().background(PrismColors.neutralGround)) {
            // Obtained outside the NavHost, so the view model comes from the owner around PrismApp
            // rather than a back stack entry, and one swipe handler serves every screen.
            val swipe = rememberEpisodeSwipeActions(hiltViewModel<EpisodeSwipeViewModel>())
            CompositionLocalProvider(
                LocalChromeInset provides chromeInset,
                LocalEpisodeSwipe provides swipe,
            ) {
                // Each transition lambda hands its own AnimatedContentTransitionScope to the
                // functions below, together with the motion values read at composition.
                NavHost(
                    navController = controller,
                    startDestination = HomeGraph,
                    modifier = Modifier.fillMaxSize(),
                    enterTransition = { enter(this, motion) },
                    exitTransition = { exit(this, motion) },
                    popEnterTransition = { popEnter(this, motion) },
                    popExitTransition = { popExit(this, motion) },
                    predictivePopEnterTransition = { edge -> predictivePopEnter(this, motion, edge) },
                    predictivePopExitTransition = { edge -> predictivePopExit(this, motion, edge) },
                ) {
                    // Each tab is a nested graph with a single start route; tab() recognises a tab
                    // by finding its graph in a destination's hierarchy.
                    navigation<HomeGraph>(startDestination = HomeRoute) {
                        composable<HomeRoute> { RevealScope { HomeScreen(actions) } }
                    }
                    navigation<DiscoverGraph>(startDestination = DiscoverRoute) {
                        composable<DiscoverRoute> { RevealScope { DiscoverScreen(actions) } }
                    }
                    navigation<LibraryGraph>(startDestination = LibraryRoute) {
                        composable<LibraryRoute> { RevealScope { LibraryScreen(actions) } }
                    }
                    navigation<QueueGraph>(startDestination = QueueRoute) {
                        composable<QueueRoute> { RevealScope { QueueScreen(actions) } }
                    }
                    // These routes are top level, outside the tab graphs, so tab() gives null for
                    // them and moves to or from them never count as tab switches.
                    composable<ShowRoute> { RevealScope { ShowScreen(actions) } }
                    composable<EpisodeRoute> { RevealScope { EpisodeScreen(actions) } }
                    composable<SettingsRoute> { RevealScope { SettingsScreen(actions) } }
                    composable<DownloadsRoute> { RevealScope { DownloadsScreen(actions) } }
                    composable<StatsRoute> { RevealScope { StatsScreen(actions) } }
                    composable<TranscriptSearchRoute> { RevealScope { TranscriptSearchScreen(actions) } }
                    composable<TranscriptRoute> { RevealScope { TranscriptScreen(actions) } }
                }
            }

            // Bottom chrome (mini player and dock), hidden on the transcript page.
            AnimatedVisibility(
                visible = !inTranscript,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically(motion.bounce()) { it } + fadeIn(),
                exit = slideOutVertically(tween(220)) { it } + fadeOut(tween(160)),
            ) {
                // Without this, taps on gaps in the chrome would fall through to the screen drawn
                // underneath.
                Column(Modifier.fillMaxWidth().blockTouchesThrough()) {
                    AnimatedVisibility(
                        visible = showMini,
                        enter = slideInVertically(motion.bounce()) { it / 2 } + fadeIn(),
                        exit = slideOutVertically(tween(200)) { it / 2 } + fadeOut(tween(160)),
                    ) {
                        // The null check is still needed: during the exit animation after playback
                        // ends, nowPlaying is already null and nothing is drawn.
                        nowPlaying?.let { playing ->
                            Column {
                                // The skip spans are computed from the current duration each time
                                // MiniPlayer calls segments, not at composition.
                                MiniPlayer(
                                    playing,
                                    uiState,
                                    NowPlayingAction(actions),
                                    TogglePlayAction(player),
                                    SkipBackAction(player),
                                    onSkipForward = SkipForwardAction(player),
                                    segments = { skips.spans(uiState.durationMs) },
                                    modifier = Modifier.onGloballyPositioned {
                                        // Updated on every placement so the sheet always holds the
                                        // mini player's current bounds in root coordinates.
                                        actions.sheet.miniCover = it.boundsInRoot()
                                    },
                                )
                                Spacer(Modifier.height(PrismGeometry.miniPlayerDockGap))
                            }
                        }
                    }
                    // Tapping the tab already shown calls reselect; any other tab calls tab.
                    Dock(currentTab, { tab ->
                        if (tab == currentTab) actions.reselect(tab) else actions.tab(tab)
                    })
                }
            }

            val sheet = actions.sheet
            // Reassigned on each recomposition, so a change in motion settings reaches the sheet
            // without recreating it.
            sheet.openSpec = motion.travel()
            sheet.backSpec = motion.bounce()
            if (sheet.visible) {
                if (nowPlaying == null) {
                    // If playback ends while the sheet is open, this one-shot effect runs
                    // ClosePlayerAction instead of showing a player for nothing.
                    LaunchedEffect(Unit, ClosePlayerAction(actions))
                } else {
                    // Keyed on the page, so switching pages drops the screen's remembered state
                    // and composes it fresh.
                    key(actions.playerPage) {
                        NowPlayingScreen(actions, actions.playerPage, sheet)
                    }
                }
            }

            // Wrapped in derivedStateOf so this part recomposes only when the boolean flips.
            val flying by remember(sheet) { derivedStateOf { sheet.flying } }
            if (flying) {
                nowPlaying?.let { FlyingCover(sheet, it) }
            }

            // True only while the sheet is shown and its fraction is below one half.
            val undoOverSheet by remember(sheet) { derivedStateOf { sheet.visible && sheet.fraction < 0.5f } }
            // Otherwise the bar sits above the chrome: with nothing playing that is dock height +
            // 12 − contentFloorGap + 8 dp.
            UndoBar(undo, if (undoOverSheet) 96.dp else chromeInset - PrismGeometry.contentFloorGap + 8.dp)
        }
    }
}

/** True when the transition moves between two different tabs. */
private fun isTabSwitch(scope: AnimatedContentTransitionScope<NavBackStackEntry>) =
    tab(scope.initialState.destination) != null &&
        tab(scope.targetState.destination) != null &&
        tab(scope.initialState.destination) != tab(scope.targetState.destination)

/**
 * Example: Home to Library fades in over 220 ms while scaling up from 0.96; Home to ShowRoute
 * slides in from a quarter width to the right and fades in.
 */
private fun enter(scope: AnimatedContentTransitionScope<NavBackStackEntry>, m: PrismMotion): EnterTransition =
    when {
        m.reduced -> fadeIn(tween(200))
        isTabSwitch(scope) -> fadeIn(tween(220)) + scaleIn(m.bounce(), 0.96f)
        else -> slideInHorizontally(m.travel()) { it / 4 } + fadeIn(tween(220))
    }

/**
 * Outside tab switches, the outgoing screen drifts left by a tenth of its width while fading over
 * 260 ms.
 */
private fun exit(scope: AnimatedContentTransitionScope<NavBackStackEntry>, m: PrismMotion): ExitTransition =
    when {
        m.reduced -> fadeOut(tween(200))
        isTabSwitch(scope) -> fadeOut(tween(140))
        else -> slideOutHorizontally(m.travel()) { -it / 10 } + fadeOut(tween(260))
    }

/**
 * Mirrors exit: on back, the revealed screen returns from a tenth of its width to the left.
 */
private fun popEnter(scope: AnimatedContentTransitionScope<NavBackStackEntry>, m: PrismMotion): EnterTransition =
    when {
        m.reduced -> fadeIn(tween(200))
        isTabSwitch(scope) -> tabBackEnter()
        else -> slideInHorizontally(m.travel()) { -it / 10 } + fadeIn(tween(260))
    }

/**
 * Mirrors enter: the popped screen leaves to the right by a quarter of its width.
 */
private fun popExit(scope: AnimatedContentTransitionScope<NavBackStackEntry>, m: PrismMotion): ExitTransition =
    when {
        m.reduced -> fadeOut(tween(200))
        isTabSwitch(scope) -> tabBackExit()
        else -> slideOutHorizontally(m.travel()) { it / 4 } + fadeOut(tween(200))
    }

// Predictive back: a tween that tracks the gesture, ending within BACK_MS of the back start.
private fun <T> followFinger(delayMs: Int = 0): TweenSpec<T> = tween<T>(BACK_MS - delayMs, delayMs, FollowThenFlick)

// Linear while following the finger, then a cubic flick over the remaining part.
private val FollowThenFlick = Easing { f ->
    if (f <= 0.45f) {
        // Up to 0.45 the output equals the input, so the screen moves with the gesture's progress.
        f
    } else {
        // Maps the remaining range 0.45 to 1 onto 0 to 1.
        val t = (f - 0.45f) / 0.55f
        val t2 = t * t
        // t + t² − t³ starts at slope 1 and ends flat at 1, so the curve meets the linear part
        // without a kink. Example: f = 0.725 gives t = 0.5, 0.625 × 0.55 + 0.45 = 0.79375.
        0.55f * (t + t2 - t2 * t) + 0.45f
    }
}

/**
 * A back swipe from the right edge brings the revealed screen in from a sixth of its width to the
 * right, otherwise from the left; it fades up from 40% alpha.
 */
private fun predictivePopEnter(
    scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    m: PrismMotion,
    edge: Int,
): EnterTransition = when {
    m.reduced -> fadeIn(tween(200))
    isTabSwitch(scope) -> tabBackEnter()
    else -> slideInHorizontally(followFinger()) { if (edge == EDGE_RIGHT) it / 6 else -it / 6 } +
        fadeIn(followFinger(), initialAlpha = 0.4f)
}

/**
 * The popped screen slides a full width away from the swipe edge; its fade starts at 140 ms and
 * runs 140 ms, ending at 280 ms like the slide.
 */
private fun predictivePopExit(
    scope: AnimatedContentTransitionScope<NavBackStackEntry>,
    m: PrismMotion,
    edge: Int,
): ExitTransition = when {
    m.reduced -> fadeOut(tween(200))
    isTabSwitch(scope) -> tabBackExit()
    else -> slideOutHorizontally(followFinger()) { if (edge == EDGE_RIGHT) -it else it } +
        fadeOut(followFinger(140))
}

/**
 * Any edge value other than 1 takes the left-edge branch.
 */
private const val EDGE_RIGHT = 1

/**
 * On a back move between tabs the revealed tab fades in while the one leaving fades and grows to
 * 104%.
 */
private fun tabBackEnter(): EnterTransition = fadeIn(tween(220))
private fun tabBackExit(): ExitTransition =
    fadeOut(tween(200)) + scaleOut(tween(220), targetScale = 1.04f)

/**
 * followFinger subtracts its delay from this, so any delay must stay below 280 ms to leave a
 * positive duration.
 */
private const val BACK_MS = 280

// Keeps touches on the bottom chrome from reaching the content below it.
// Events are awaited but never consumed. The loop ends only when the modifier leaves
// composition, and the Unit key never restarts it.
private fun Modifier.blockTouchesThrough(): Modifier = pointerInput(Unit, BlockTouchesThrough)

/** The tab whose graph is on the destination's hierarchy, or null if there is none. */
private fun tab(destination: NavDestination?) = PrismTab.entries.firstOrNull { t ->
    destination?.hierarchy?.any { it.hasRoute(t.graph::class) } == true
}
