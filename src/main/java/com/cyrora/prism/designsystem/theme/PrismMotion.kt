package com.cyrora.prism.designsystem.theme

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Motion tokens: a restrained palette of animation specs, each derived from the reduce-motion
 * state. Components pull a semantic spec (`settle`, `press`, `bounce`, …) and call it with the
 * animated type — `animateFloatAsState(…, spec = LocalPrismMotion.current.settle())`.
 * When reduce-motion is on, specs collapse to short tweens, [drift] is disabled and [staggerMs] drops to 0.
 */
class PrismMotion(val reduced: Boolean) {

    /** True when ambient/parallax animation should run (i.e. reduce-motion is off). */
    val ambient: Boolean get() = !reduced

    /** Slow ambient drift when motion is full; null under reduce-motion. */
    fun <T> drift(): FiniteAnimationSpec<T>? =
        if (reduced) null else tween(2350, easing = PrismEasing.drift)

    /** Press-in/press-out spring. */
    fun <T> press(): FiniteAnimationSpec<T> =
        if (reduced) tween(90) else spring(0.45f, 900f)

    /** Low-bounce release spring. */
    fun <T> bounce(): FiniteAnimationSpec<T> =
        if (reduced) tween(200) else spring(0.62f, 400f)

    /** Reveal transition for content that appears. */
    fun <T> reveal(): FiniteAnimationSpec<T> =
        if (reduced) tween(200) else spring(0.72f, 650f)

    /** Selected-indicator travel. */
    fun <T> travel(): FiniteAnimationSpec<T> =
        if (reduced) tween(200) else spring(0.78f, 380f)

    /**
     * Settled accent/color repaint used by accent-bearing surfaces.
     * 460ms, no bounce.
     */
    fun <T> settle(): FiniteAnimationSpec<T> =
        if (reduced) tween(200, easing = PrismEasing.ease) else tween(460, easing = PrismEasing.settle)

    /**
     * Cross-fade used when palette accent repaints accent-bearing surfaces.
     */
    fun <T> accentFade(): FiniteAnimationSpec<T> = crossfade(700)

    /**
     * Cross-fade that repaints the ambient deep color. Slightly slower than the accent.
     */
    fun <T> groundFade(): FiniteAnimationSpec<T> = crossfade(900)

    /**
     * Cross-fade used for palette-tinted art/accent when content changes.
     */
    fun <T> artFade(): FiniteAnimationSpec<T> = crossfade(780)

    /** Delay between staggered entrances. 22ms; 0 under reduce-motion. */
    val staggerMs: Int get() = if (reduced) 0 else 22

    /** Scale a pressable surface settles to while engaged (0.94; 1.0 under reduce-motion). */
    val pressedScale: Float get() = if (reduced) 1f else 0.94f

    /**
     * Two shared instances. Every spec is rebuilt from [reduced] on each call, so neither holds
     * animation state.
     */
    companion object {
        val Full = PrismMotion(reduced = false)
        val Reduced = PrismMotion(reduced = true)
    }

    /**
     * All cross-fades use the ease curve. Under reduce-motion each one collapses to 200ms whatever
     * [ms] is, so accent, ground and art fades then run in step.
     */
    private fun <T> crossfade(ms: Int): FiniteAnimationSpec<T> =
        tween(if (reduced) 200 else ms, easing = PrismEasing.ease)
}

/**
 * A static local recomposes the whole subtree below its provider when the value changes. It
 * defaults to Full, so content outside PrismTheme animates at full motion.
 */
val LocalPrismMotion = staticCompositionLocalOf { PrismMotion.Full }
