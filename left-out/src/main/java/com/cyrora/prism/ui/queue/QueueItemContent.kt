/*
 * Each index selects one episode and wait-record pair from the list and renders it as a swipe row
 * inside a lazy list item. A leading swipe calls playNowFromWait and a trailing swipe calls
 * stopWaitingWithUndo, and both pass the shared undo controller. Swipe reach is read from the user
 * prefs state on every composition.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.YouTubeWaitEntity
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.prefs.UserPrefs
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.components.SwipeRow
import com.cyrora.prism.ui.components.SwipeSpec
import com.cyrora.prism.ui.components.UndoController

// One swipeable card per episode still waiting on YouTube.
class QueueItemContent(
    private val items: List<Pair<EpisodeWithShow, YouTubeWaitEntity>>,
    private val vm: QueueViewModel,
    private val undo: UndoController,
    private val prefs: State<UserPrefs>,
    private val nav: PrismNav,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must come from the same list this object was built with, because an
        // out-of-range index throws here.
        val (show, entity) = items[index]
            // The accent colour is taken from the show's palette, and commitOnForward lets a swipe
            // past the reach commit its action.
            SwipeRow(
                modifier = scope.run { Modifier.animateItem() },
                leadingSwipe = SwipeSpec(PrismIcon.PlaylistAdd, "Add now", Color(show.show.palette.accent), onSwipe = { vm.playNowFromWait(entity, undo) }),
                trailingSwipe = SwipeSpec(PrismIcon.Delete, "Stop waiting", PrismColors.text62, onSwipe = { vm.stopWaitingWithUndo(entity, undo) }),
                reach = prefs.value.swipeReach.fraction, commitOnForward = true,
            ) {
                // The card's own stop control calls the same method as the trailing swipe, so both
                // ways of stopping offer undo.
                YouTubeWaitCard(show, onClick = { nav.navigate(show.episode.id.episodePath()) }, onStopWaiting = { vm.stopWaitingWithUndo(entity, undo) })
            }
    }
}
