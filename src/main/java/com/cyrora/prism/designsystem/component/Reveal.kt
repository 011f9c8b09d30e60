package com.cyrora.prism.designsystem.component

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

private const val OPENING_MS = 450L

// Source of visit ids; 0 is the default visit outside any RevealScope.
private val visits = AtomicInteger(1)

val LocalRevealVisit: ProvidableCompositionLocal<RevealVisit> =
    staticCompositionLocalOf { RevealVisit(0, 0L) }

/** Starts a new screen visit for every entrance animation inside [content]. */
@Composable
fun RevealScope(content: @Composable () -> Unit) {
    // remember keeps one id and start time while this scope stays in composition. Entering
    // composition again starts a new visit.
    val visit = remember { RevealVisit(visits.getAndIncrement(), System.currentTimeMillis()) }
    CompositionLocalProvider(LocalRevealVisit provides visit, content)
}

/** Reveal state for a lazy list; marked scrolled once the user first scrolls it. */
@Composable
fun rememberRevealState(list: LazyListState, horizontal: Boolean): RevealState {
    val state = remember(list, horizontal) { RevealState(horizontal) }
    LaunchedEffect(list) {
        // Suspends until the first scroll starts and then ends the effect, so scrolled is only
        // ever set to true.
        snapshotFlow { list.isScrollInProgress }.first { it }
        state.scrolled = true
    }
    return state
}

/** Reveal state for a lazy grid; marked scrolled once the user first scrolls it. */
@Composable
fun rememberRevealState(grid: LazyGridState): RevealState {
    val state = remember(grid) { RevealState(false) }
    LaunchedEffect(grid) {
        snapshotFlow { grid.isScrollInProgress }.first { it }
        state.scrolled = true
    }
    return state
}

/** Entrance for a list item; staggering stops once the list has been scrolled. */
@Composable
fun Modifier.reveal(state: RevealState, key: Any, index: Int): Modifier =
    entrance(index, state.horizontal) { !state.scrolled }

/** Entrance that always staggers by [index]. */
@Composable
fun Modifier.staggeredEntrance(index: Int): Modifier =
    entrance(index, horizontal = false) { true }

/**
 * The entrance animation items play: a fade with a soft 0.94→1.0 scale
 * while rising (or sliding) into place. Items animate at most once per
 * screen VISIT, not per composition, so navigating back never replays motion.
 */
@Composable
private fun Modifier.entrance(
    index: Int,
    horizontal: Boolean,
    staggerAllowed: () -> Boolean,
): Modifier {
    val motion = LocalPrismMotion.current
    val visit = LocalRevealVisit.current
    // The id of the last visit this item started playing in — saveable, so
    // it survives scroll-away (disposal) and tab/back navigation.
    val playedIn = rememberSaveable { mutableIntStateOf(-1) }
    // True while THIS item is mid-motion, so it stays animated until its
    // own animation finishes even after the visit id has been recorded.
    val running = remember { mutableStateOf(false) }
    // Reduced motion skips everything. Once an item has played in this visit and its animation has
    // finished, the modifier is returned unchanged, so no graphics layer is kept.
    return if (!motion.reduced &&
        (playedIn.intValue != visit.id || running.value)
    ) {
        val p = remember { Animatable(0f) }
        // Set once the item has been laid out with a non-empty window bound.
        val committedVisible = remember { mutableStateOf(false) }

        LaunchedEffect(Unit) {
            // Wait until the node is actually LAID OUT on screen (flagged
            // by onGloballyPositioned below).
            snapshotFlow { committedVisible.value }.first { it }
            running.value = true
            // Recorded before the delay and the animation, so an item that scrolls away mid-motion
            // renders at rest when it comes back instead of replaying.
            playedIn.intValue = visit.id
            // Only items that start within OPENING_MS of the visit cascade
            // with a stagger; later ones animate straight away.
            val withinOpening =
                System.currentTimeMillis() - visit.startedAt < OPENING_MS
            if (withinOpening && staggerAllowed()) {
                // The stagger delay is capped at 8 slots.
                val slot = min(index, 8)
                // With a staggerMs of 40, index 3 waits 120 ms and index 20 waits the capped 320
                // ms.
                delay(slot.toLong() * motion.staggerMs)
            }
            p.animateTo(1f, motion.reveal())
            running.value = false
        }
        // Vertical lists rise into place from below, horizontal rows slide
        // in from the side.
        val density = LocalDensity.current
        val risePxVertical = with(density) { 16.dp.toPx() }
        this.onGloballyPositioned { coords ->
            if (!committedVisible.value) {
                val r = coords.boundsInWindow()
                // Zero-area bounds do not count as visible, so items laid out fully clipped wait
                // until they get real bounds.
                if (r.right - r.left > 0f && r.bottom - r.top > 0f) {
                    committedVisible.value = true
                }
            }
        }.graphicsLayer {
            val t = p.value
            alpha = t.coerceIn(0f, 1f)
            // t = 0 gives 0.94 and t = 1 gives 1.0. Alpha is clamped but scale is not, so any
            // overshoot in the spec shows as scale.
            val s = 0.94f + 0.06f * t
            scaleX = s
            scaleY = s
            // At t = 0 the item sits 16 dp below (or to the right of) its place, and the offset
            // reaches 0 at t = 1.
            val rise = (1f - t) * risePxVertical
            if (horizontal) {
                translationX = rise
            } else {
                translationY = rise
            }
        }
    } else {
        this
    }
}

/** Returns the modifier unchanged. */
fun Modifier.revealViewport(state: RevealState): Modifier = this
