/*
 * Renders one queue row for a lazy list, given its index. It reads the episode, works out how far
 * the row shifts while another row is dragged, and wraps a QueueRow in a SwipeRow with a remove
 * action and either a wait or a play-next action. The drag state (dragIndex, dragSlot, dragOffset,
 * settleOffset, settlingId, justDropped, pending) is shared and passed on to DragHandle. Here that
 * state is only read, to place, layer and scale the row.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.data.settings.SwipeAction
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.components.SwipeRow
import com.cyrora.prism.ui.components.SwipeSpec
import com.cyrora.prism.ui.components.UndoController
import kotlinx.coroutines.CoroutineScope

/**
 * Content of each queue row: swipe actions, drag reordering and the row itself.
 */
class QueueScreenItemsIndexed3(
    private val items: List<EpisodeWithShow>,
    private val rowPx: Float,
    private val vm: QueueViewModel,
    private val undo: UndoController,
    private val dragIndex: MutableState<Int?>,
    private val dragSlot: MutableState<Int>,
    private val prefs: State<Store.Prefs>,
    private val settlingId: MutableState<String?>,
    private val justDropped: MutableState<Boolean>,
    private val dragOffset: MutableFloatState,
    private val settleOffset: MutableFloatState,
    private val nav: PrismNav,
    private val player: PlayerConnection,
    private val haptics: HapticFeedback,
    private val shown: List<EpisodeWithShow>,
    private val scope: CoroutineScope,
    private val sponsor: State<Boolean>,
    private val pending: MutableState<Set<String>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within items, or the list lookup throws.
        val show = items[index]
        val currentIndex = index
        // Only the row whose index equals dragIndex counts as lifted; every other row uses the
        // shift logic below.
        val isLifted = dragIndex.value == currentIndex
        val accent = Color(show.show.palette.accent)
        val lifted = dragIndex.value
        // Rows between the lifted row and its target slot shift by one row to make room.
        val baseOffset = when {
            isLifted || lifted == null -> 0f
            // For example, if lifted is 2 and dragSlot is 5, rows 3, 4 and 5 each move up by rowPx
            // to fill the gap.
            currentIndex in (lifted + 1)..dragSlot.value -> -rowPx
            // For example, if lifted is 5 and dragSlot is 2, rows 2, 3 and 4 move down by rowPx;
            // when dragSlot equals lifted, both ranges are empty and no row moves.
            currentIndex in dragSlot.value until lifted -> rowPx
            else -> 0f
        }
        // Kept across recompositions so the row can animate smoothly from its old shift to a new
        // baseOffset.
        val nudge = remember { Animatable(0f) }
        // Goes from 0 to 1 while lifted; the stiffer spring (900 against 380) makes pickup quicker
        // than release.
        val lift by animateFloatAsState(
            targetValue = if (isLifted) 1f else 0f,
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioLowBouncy,
                stiffness = if (isLifted) 900f else 380f,
            ),
            label = "lift",
        )
        // Restarts whenever the target shift or the drag-active flag changes; when the drag ends
        // it snaps to 0 at once instead of animating back.
        LaunchedEffect(baseOffset, lifted == null) {
            if (lifted == null) {
                nudge.snapTo(0f)
            } else {
                nudge.animateTo(baseOffset)
            }
        }
        val remove = SwipeSpec(
            icon = PrismIcon.Delete,
            label = "Remove",
            accent = PrismColors.text62,
            commit = { vm.remove(show.episode.id, undo) },
        )
        // Swipe-right: dismiss (Wait) or jump the queue (Play next).
        val playNext = when {
            // The WAIT preference is checked first, so Wait is offered even on the first row.
            prefs.value.queueSwipeRight == SwipeAction.WAIT ->
                SwipeSpec(
                    icon = PrismIcon.Hourglass,
                    label = "Wait for YouTube",
                    accent = accent,
                    commit = { vm.waitForYoutube(show, undo) },
                )
            // Play next appears only below the top row; at index 0 without WAIT, the trailing
            // action is null. The commit uses the index captured at composition.
            currentIndex > 0 -> SwipeSpec(
                icon = PrismIcon.QueuePlayNext,
                label = "Play next",
                accent = accent,
                commit = { vm.playNext(currentIndex) },
            )
            else -> null
        }
        // The swipe resets (resetKey true) only when no row is being dragged or settling. The
        // reach comes from the user's preferences.
        SwipeRow(
            modifier = with(itemScope) {
                // While justDropped is set, placementSpec is null, so the item does not play a
                // placement animation right after a drop.
                Modifier
                    // The lifted or settling row draws above the rows it slides past.
                    .zIndex(if (isLifted || settlingId.value == show.episode.id || lift > 0.01f) 1f else 0f)
                    .animateItem(
                        placementSpec =
                            if (justDropped.value) null
                            else spring(
                                stiffness = Spring.StiffnessMediumLow,
                                visibilityThreshold = IntOffset.VisibilityThreshold,
                            ),
                    )
                    .graphicsLayer {
                        // The order matters: the lifted row follows the finger, the settling row
                        // follows settleOffset, and other rows use nudge only while a drag is
                        // active.
                        translationY = when {
                            isLifted -> dragOffset.floatValue
                            show.episode.id == settlingId.value -> settleOffset.floatValue
                            dragIndex.value != null -> nudge.value
                            else -> 0f
                        }
                        // At full lift, s is 1 + 0.045 × 1 = 1.045, so the row draws 4.5% larger.
                        val s = 1f + 0.045f * lift
                        scaleX = s; scaleY = s
                    }
                    .staggeredEntrance(currentIndex + 1)
            },
            trailing = playNext,
            leading = remove,
            reach = prefs.value.swipeReach.fraction,
            enableToggle = true,
            resetKey = dragIndex.value == null && settlingId.value == null,
        ) {
            // DragHandle gets this row's index, shown.size as the item count, and the same shared
            // drag state that this row reads.
            QueueRow(
                ep = show,
                nav = nav,
                player = player,
                vm = vm,
                undo = undo,
                position = currentIndex,
                haptics = haptics,
                dragHandle = {
                    DragHandle(
                        index = currentIndex,
                        itemCount = shown.size,
                        rowPx = rowPx,
                        scope = scope,
                        haptics = haptics,
                        sponsor = sponsor.value,
                        dragIndex = dragIndex,
                        dragOffset = dragOffset,
                        dragSlot = dragSlot,
                        pending = pending,
                        justDropped = justDropped,
                        settleOffset = settleOffset,
                        settlingId = settlingId,
                    )
                },
            )
        }
    }
}
