/*
 * Sets each queue row's vertical translation, scale and shadow inside its graphics layer from the
 * shared drag, settle and lift state. Reading the state here means changes redraw the layer.
 */
package com.cyrora.prism.ui.queue

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

import com.cyrora.prism.data.db.EpisodeWithShow

/** Render-phase per-row offsets (drop-settle, drag + neighbour shift) and lift. */
internal class RowGraphicsLayer(
    private val dragging: Boolean,
    private val show: EpisodeWithShow,
    private val shift: Animatable<Float, AnimationVector1D>,
    private val dragOffset: MutableFloatState,
    private val settlingId: MutableState<String?>,
    private val settleOffset: MutableFloatState,
    private val dragIndex: MutableState<Int?>,
    private val lift: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        // First match wins. The dragged row follows the pointer. A settling row uses the settle
        // offset. With no drag, other rows sit at zero. Otherwise they take their animated
        // neighbour shift.
        layer.translationY = when {
            dragging -> dragOffset.floatValue
            settlingId.value == show.episode.id -> settleOffset.floatValue
            dragIndex.value == null -> 0f
            else -> shift.value
        }
        // Tactile lift: scale + shadow grow with the lift amount.
        lift.value.let { l ->
            layer.scaleX = 1f + 0.03f * l
            layer.scaleY = 1f + 0.03f * l
            layer.shadowElevation = 16f * l.coerceAtLeast(0f)
        }
    }
}
