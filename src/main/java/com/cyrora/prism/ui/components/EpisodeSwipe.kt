/*
 * Turns the user's swipe settings into swipe gestures on episode rows. rememberEpisodeSwipeActions
 * collects the settings from the view model and binds a perform callback that hands its message
 * and undo handler to the LocalUndo controller. EpisodeSwipe reads EpisodeSwipeActions from
 * LocalEpisodeSwipe, builds a spec for each direction with spec, and passes both to SwipeRow. When
 * no provider is present, the row renders unchanged.
 */
package com.cyrora.prism.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.settings.Settings
import com.cyrora.prism.data.settings.SwipeAction
import com.cyrora.prism.designsystem.component.PrismIcon

val LocalEpisodeSwipe = staticCompositionLocalOf<EpisodeSwipeActions?> { null }

/**
 * Wires the swipe actions from an [EpisodeSwipeViewModel] and the [LocalUndo] controller.
 */
@Composable
fun rememberEpisodeSwipeActions(vm: EpisodeSwipeViewModel): EpisodeSwipeActions {
    val settings by vm.settings.collectAsStateWithLifecycle()
    val undo = LocalUndo.current
    // Keyed on vm and undo, so the same lambda survives recompositions until either changes; each
    // call forwards the view model's message and undo callback to undo.show.
    val perform = remember<(SwipeAction, EpisodeEntity) -> Unit>(vm, undo) {
        { action: SwipeAction, episode: EpisodeEntity ->
            vm.perform(action, episode) { message, onUndo -> undo.show(message, onUndo) }
        }
    }
    // The settings are the latest collected value, so a settings change recomposes and yields new
    // actions.
    return EpisodeSwipeActions(settings, perform)
}

/**
 * Wraps an episode row in the configured swipe gestures. When no [LocalEpisodeSwipe] is provided
 * the row is rendered bare. Pass [enabled] = false to suppress swipes.
 */
@Composable
fun EpisodeSwipe(
    episode: EpisodeEntity,
    accent: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    val actions = LocalEpisodeSwipe.current
    if (actions == null) {
        // No swipe plumbing installed: render the row bare.
        Box(modifier, contentAlignment = Alignment.TopStart) { content() }
        return
    }
    val s = actions.settings
    // Specs for the right and the left swipe action.
    val short = spec(s.swipeRight, episode, s, accent) { actions.perform(s.swipeRight, episode) }
    val long = spec(s.swipeLeft, episode, s, accent) { actions.perform(s.swipeLeft, episode) }
    // A null spec from SwipeAction.NONE is passed on as null.
    SwipeRow(
        modifier,
        short,
        long,
        s.swipeReach.fraction,
        enabled = enabled,
        content = content,
    )
}

private fun spec(
    action: SwipeAction,
    e: EpisodeEntity,
    s: Settings,
    accent: Color,
    run: () -> Unit,
): SwipeSpec? = when (action) {
    // The same action is labelled "Up next" or "Add to queue", depending on queueAddsToTop.
    SwipeAction.QUEUE -> if (s.queueAddsToTop) {
        SwipeSpec(PrismIcon.QueuePlayNext, "Up next", accent, run)
    } else {
        SwipeSpec(PrismIcon.PlaylistAdd, "Add to queue", accent, run)
    }
    SwipeAction.PLAY_NEXT -> SwipeSpec(PrismIcon.QueuePlayNext, "Play next", accent, run)
    SwipeAction.PLAY_LAST -> SwipeSpec(PrismIcon.PlaylistAdd, "Play last", accent, run)
    // Only downloadState 0 or 4 offers "Download". Any other value, for example 2, shows "Remove
    // download" with the same run callback.
    SwipeAction.DOWNLOAD -> if (e.downloadState == 0 || e.downloadState == 4) {
        SwipeSpec(PrismIcon.Download, "Download", accent, run)
    } else {
        SwipeSpec(PrismIcon.Delete, "Remove download", accent, run)
    }
    // The label names the toggle target, so a played episode offers "Mark unplayed".
    SwipeAction.PLAYED -> if (e.played) {
        SwipeSpec(PrismIcon.Replay, "Mark unplayed", accent, run)
    } else {
        SwipeSpec(PrismIcon.DoneAll, "Mark played", accent, run)
    }
    SwipeAction.WAIT -> SwipeSpec(PrismIcon.Hourglass, "Wait for YouTube", accent, run)
    SwipeAction.NONE -> null
}
