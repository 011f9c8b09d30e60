package com.cyrora.prism.navigation

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The player sheet's vertical position, kept as a fraction so a release or tap can animate from
 * wherever the sheet is instead of snapping to open or closed.
 *
 * ```
 * 1f ── fully hidden, below the screen
 *      ⋮
 * 0f ── fully open
 * ```
 *
 * Animations run on [scope]; starting a new one ([open], [close], [release]) or a drag
 * ([dragBy], [snapTo]) cancels the one in flight.
 */
class PlayerSheet(
    private val scope: CoroutineScope,
) {
    /** Current sheet fraction. Private writer (all mutation goes through this class's methods)
     *  — see [snapTo] for setting it directly. */
    var fraction by mutableFloatStateOf(1f)
        private set

    /** Whether the sheet is shown; set by [open], cleared once a [close] has settled. */
    var visible by mutableStateOf(false)
        private set

    /** Sheet height in px, written by its host — the fraction-to-pixels factor used by [dragBy]
     *  and by [close]'s and [release]'s velocity conversion. Zero until measured; those call
     *  sites guard against it. */
    var height by mutableFloatStateOf(0f)

    /** Where the mini bar's cover sits on screen. */
    var miniCover: Rect? by mutableStateOf(null)

    /** Where the player's expanded cover sits, in the player panel's own layer space;
     *  [FlyingCover] moves it down with the sheet to place it on screen. */
    var playerCover: Rect? by mutableStateOf(null)

    /** Whether the player's cover is on the current page, so the flying cover has a place to
     *  land. */
    var coverOnPage: Boolean by mutableStateOf(true)

    /** Fired once a [close] has fully settled. Defaults to a no-op. */
    var onClosed: () -> Unit = {}

    /** Spring used by [close], without bounce. */
    private val drop = spring<Float>(
        stiffness = Spring.StiffnessMediumLow,
        visibilityThreshold = 0.0005f,
    )

    /** Default spec for [open]. */
    var openSpec: AnimationSpec<Float> = spring(dampingRatio = 0.78f, stiffness = 380f)

    /** Default spec for [release] springing the sheet back open. */
    var backSpec: AnimationSpec<Float> = spring(dampingRatio = 0.62f, stiffness = 400f)

    /** Whether the flying cover can be shown: the sheet is visible, the player's cover is on the
     *  current page and both cover rects are known. */
    private val canFly: Boolean get() = visible && coverOnPage && miniCover != null && playerCover != null

    /** The flying-cover overlay's opacity — see [FlyingCover]. Fades in as [fraction] goes from
     *  [FADE_FROM] to [FADE_TO]. */
    val flyAlpha: Float get() {
        if (!canFly) {
            return 0f
        }
        val hidden = FADE_TO - FADE_FROM
        // Maps fraction 0.12..0.32 onto 0..1 before easing: at 0.22, (0.22 - 0.12) / 0.2 = 0.5 and
        // smoothstep gives 0.5. At or below 0.12 the result is 0, so [flying] is false near fully
        // open.
        return smoothstep((fraction - FADE_FROM) / hidden)
    }

    /** Whether the flying-cover overlay is mounted — see [FlyingCover]. */
    val flying: Boolean get() = flyAlpha > 0f

    /** Opens the player, animating [fraction] to 0 with [spec] on [scope]. */
    fun open(spec: AnimationSpec<Float> = openSpec) {
        // Cancelling first keeps two animations from writing [fraction] at once.
        job?.cancel()
        // When already visible, such as mid-close, the spring picks up from the current fraction.
        if (!visible) {
            // Start fully below the screen (fraction = 1) so the first animated frame slides
            // up rather than flashing the at-rest position for a frame before the spring starts
            fraction = 1f
            visible = true
        }
        job = scope.launch {
            animate(fraction, 0f, animationSpec = spec) { value, _ -> fraction = value }
        }
    }

    /** Closes the player — animates [fraction] to 1 with [drop], then hides the sheet and fires
     *  [onClosed]. [velocityPx] is the release's vertical fling in px/s (downward positive),
     *  converted to fraction-units/s for [animate]'s initial velocity. No-op if the sheet isn't
     *  visible. */
    fun close(velocityPx: Float = 0f) {
        if (!visible) return
        job?.cancel()
        job = scope.launch {
            // Converts px/s to fractions/s: 2000 px/s on a 1000 px sheet gives 2. Upward flings
            // become 0 so the drop never starts by moving up, and an unmeasured height gives 0
            // instead of dividing by zero.
            val velocity = if (height > 0f) (velocityPx / height).coerceAtLeast(0f) else 0f
            animate(fraction, 1f, initialVelocity = velocity, animationSpec = drop) { v, _ ->
                fraction = v
            }
            // The spring settles within its visibility threshold of 1, so the final value is
            // pinned exactly.
            fraction = 1f
            // Not reached if the animation is cancelled, since cancellation throws out of
            // [animate]. An interrupting [open] or drag leaves the sheet visible and [onClosed]
            // unfired.
            visible = false
            onClosed()
        }
    }

    /** A drag-tracking frame: moves the sheet by [px] without animation, cancelling any running
     *  one. */
    fun dragBy(px: Float) {
        job?.cancel()
        // Moving 50 px on a 1000 px sheet adds 0.05, clamped to 0..1. Without a measured height
        // the drag is ignored.
        if (height > 0) {
            fraction = (fraction + px / height).coerceIn(0f, 1f)
        }
    }

    /** Jumps straight to [position], clamped to 0..1, cancelling any running animation. */
    fun snapTo(position: Float) {
        job?.cancel()
        fraction = position.coerceIn(0f, 1f)
    }

    /** The release decision: close if the sheet is more than 22% down or was flung down faster
     *  than 1400 px/s, otherwise spring back open with [back]. */
    fun release(velocityPx: Float, back: AnimationSpec<Float> = backSpec) {
        // [close] cancels the running animation itself.
        if (fraction > 0.22f || velocityPx > 1400f) {
            close(velocityPx)
            return
        }
        job?.cancel()
        // Spring back, inheriting the release speed
        val velocity = if (height > 0) velocityPx / height else 0f
        job = scope.launch {
            animate(fraction, 0f, initialVelocity = velocity, animationSpec = back) { v, _ ->
                fraction = v
            }
        }
    }

    /** Whether the sheet is away from its fully open position. */
    val dragged: Boolean get() = fraction > 0f

    private var job: Job? = null

    private companion object {
        // The flying cover fades in while the fraction goes from FADE_FROM to FADE_TO.
        const val FADE_FROM = 0.12f
        const val FADE_TO = 0.32f
    }
}
