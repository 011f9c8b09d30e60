package com.cyrora.prism.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.BoundsTransform
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect

/**
 * Lets any composable tag its artwork for the shared transition without being
 * passed the shared scopes.
 */
val LocalSharedScope: ProvidableCompositionLocal<SharedTransitionScope?> = compositionLocalOf<SharedTransitionScope?> { null }
val LocalNavScope: ProvidableCompositionLocal<AnimatedVisibilityScope?> = compositionLocalOf<AnimatedVisibilityScope?> { null }

/**
 * Tag an artwork surface as a shared element keyed by [showId]. Inert until
 * [LocalSharedScope] and [LocalNavScope] are provided.
 */
@Composable
fun Modifier.sharedArt(showId: String): Modifier {
    // Without both scopes there is no transition to join, so the art renders untransformed.
    val shared = LocalSharedScope.current ?: return this
    val nav = LocalNavScope.current ?: return this
    return with(shared) {
        // Both screens must derive this same key from showId for their bounds to pair up.
        val key = rememberSharedContentState(key = "art-$showId")
        // Remembered so recomposition reuses one transform instance.
        val transform = remember {
            BoundsTransform { _: Rect, _: Rect ->
                spring(dampingRatio = 0.86f, stiffness = 380f)
            }
        }
        // With overlay rendering off, the art stays drawn in its own parent during the transition.
        this@sharedArt.sharedBounds(
            sharedContentState = key,
            animatedVisibilityScope = nav,
            boundsTransform = transform,
            renderInOverlayDuringTransition = false,
        )
    }
}
