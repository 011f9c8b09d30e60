/*
 * Draws one queue row and lets the user drag it to reorder the queue, sharing drag and settle
 * state with sibling rows through the passed-in mutable holders. On drag start the row records
 * itself as the dragged index. Each move adds the vertical delta and recomputes the target slot
 * from rowPx. On drag end the move is applied to the visible list, mapped onto the full persisted
 * queue, stored in pending and sent to reorderQueue, and the row then animates its leftover offset
 * to zero.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.animation.core.animate
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.components.UndoController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

internal class QueueRowContent(
    private val show: EpisodeWithShow, private val nav: PrismNav, private val player: PlayerConnection, private val vm: QueueViewModel,
    private val undo: UndoController, private val index: Int,
    private val haptics: HapticFeedback, private val shown: List<EpisodeWithShow>, private val rowPx: Float, private val scope: CoroutineScope,
    private val sponsor: State<Map<String, Int>>, private val dragIndex: MutableState<Int?>, private val dragOffset: MutableFloatState, private val dragSlot: MutableState<Int>,
    private val pending: MutableState<List<String>>,
    private val justDropped: MutableState<Boolean>,
    private val settleOffset: MutableFloatState,
    private val settlingId: MutableState<String?>,
) : @Composable (() -> Unit) {
    @Composable override fun invoke() {
        // The sponsor value is looked up by episode id and is null when absent. Play loads a
        // one-item queue that starts at position 0.
        QueueRow(show, sponsor.value[show.episode.id], {
            nav.navigate(show.episode.id.episodePath())
        }, { player.loadQueue(listOf(show.episode.id), 0) }, { vm.removeFromQueue(listOf(show.episode), undo) }, modifier = Modifier.pointerInput(show.episode.id, index) {
            // The gesture is keyed on id and index, so the handler restarts, with the fresh index
            // captured, when the row shows a different episode or position.
            detectDragGestures(onDragStart = {
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                dragIndex.value = index; dragOffset.floatValue = 0f; dragSlot.value = index
            }, onDragEnd = {
                val listIds = shown.map { it.episode.id }.toMutableList()
                val from = dragIndex.value ?: -1
                val to = dragSlot.value
                if (from in listIds.indices && to != from) {
                    // For example, with ids [a,b,c,d], from 1 and to 3, b is removed to give
                    // [a,c,d], then inserted at 3 to give [a,c,d,b].
                    listIds.add(to, listIds.removeAt(from))
                    // Apply the move to the full persisted queue, placed after the item now preceding it.
                    val fullIds = vm.state.value.queue.map { it.episode.id }.toMutableList()
                    // The visible list can differ from the full queue. If the moved id is missing
                    // there, nothing is persisted, but the settle animation still runs.
                    val qf = fullIds.indexOf(listIds[to])
                    if (qf >= 0) {
                        // The anchor is the visible row now directly above. A row dropped at slot
                        // 0 goes to the front of the full queue.
                        val anchor = if (to == 0) null else listIds[to - 1]
                        val moved = fullIds.removeAt(qf)
                        // The anchor is looked up after the removal, so its index already reflects
                        // the shorter list. A missing anchor gives -1 + 1, which is the front.
                        fullIds.add(anchor?.let { fullIds.indexOf(it) + 1 } ?: 0,
                            moved)
                        pending.value = fullIds; vm.reorderQueue(fullIds)
                    }
                    // Let the dropped row glide from where it was released into its new slot.
                    settlingId.value = listIds[to]
                    // For example, released at offset 130 with rowPx 60 from slot 1 to slot 3, the
                    // new slot is 120 px lower, leaving 10 px to settle.
                    settleOffset.floatValue = dragOffset.floatValue - (to - from) * rowPx
                    scope.launch {
                        // animate suspends until it finishes, so settlingId is cleared only after
                        // the row reaches zero.
                        animate(settleOffset.floatValue, 0f) { value, _ -> settleOffset.floatValue = value }
                        settlingId.value = null
                    }
                }
                dragIndex.value = null; dragOffset.floatValue = 0f; dragSlot.value = -1
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                justDropped.value = true
                scope.launch { delay(400); justDropped.value = false }
            }, onDragCancel = {
                val from = dragIndex.value
                if (from != null && from in shown.indices) {
                    settlingId.value = shown[from].episode.id
                    // A cancelled drag keeps its original slot, so the whole drag offset is
                    // animated away.
                    settleOffset.floatValue = dragOffset.floatValue
                    scope.launch {
                        animate(settleOffset.floatValue, 0f) { value, _ -> settleOffset.floatValue = value }
                        settlingId.value = null
                    }
                }
                dragIndex.value = null; dragOffset.floatValue = 0f
            }) { change, drag -> change.consume(); dragOffset.floatValue += drag.y
                val from = dragIndex.value ?: index
                // For example, from 2 at offset -95 with rowPx 60, -1.58 rounds to -2, giving slot
                // 0, clamped to the list range.
                val t = (from + (dragOffset.floatValue / rowPx).roundToInt()).coerceIn(0, shown.lastIndex)
                // The tick fires only when the target slot actually changes, not on every move.
                if (t != dragSlot.value) { dragSlot.value = t; haptics.performHapticFeedback(HapticFeedbackType.SegmentTick) }
            }
        })
    }
}
