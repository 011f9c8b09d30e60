/*
 * Draws album art clipped to a shape with a sloped bottom edge, then lays a palette-tinted
 * gradient wash and halftone over it, a fixed dark gradient along the top, and finally the
 * caller's content. The angledClip shape is rebuilt from the box size each time it draws. When the
 * art URL changes, ArtClip crossfades to the new image. If the motion settings supply a drift
 * spec, each incoming image starts enlarged and animates down to its resting scale.
 */
package com.cyrora.prism.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.component.artHalftone
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.palette.Palette

/**
 * Resting scale of every art layer. graphicsLayer scales about the centre by default, so 1.02
 * enlarges the image by 2% on each axis.
 */
private const val HeightLimit = 1.02f
/**
 * Starting scale, used only when motion.drift returns a spec; the layer then animates from 1.13
 * down to 1.02.
 */
private const val HeightLimitReduced = 1.13f

/**
 * A shape whose right edge is cut off at [rightEdge] of the height, giving a
 * diagonal bottom edge.
 */
fun angledClip(rightEdge: Float): GenericShape =
    GenericShape { size, _ ->
        moveTo(0f, 0f)
        lineTo(size.width, 0f)
        // rightEdge is a fraction of the height. With a height of 200 and rightEdge 0.6, the right
        // corner sits at y=120 while the left reaches 200.
        lineTo(size.width, size.height * rightEdge)
        lineTo(0f, size.height)
        close()
    }

/**
 * Album art clipped by [angledClip] under a palette-tinted wash, with a dark
 * scrim along the top edge.
 */
@Composable
fun ArtClip(
    artUrl: String?,
    title: String,
    palette: Palette,
    height: Dp,
    rightEdge: Float,
    modifier: Modifier = Modifier,
    imageModifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit = ArtClipSingletons.emptyContent,
) {
    val motion = LocalPrismMotion.current
    val edge = Color(palette.deep)

    // The min height lets content stretch the box; matchParentSize children follow the final size.
    Box(modifier.fillMaxWidth().heightIn(min = height)) {
        // This clip wraps both the art and the wash; the top scrim and content are outside it and
        // unclipped.
        Box(
            Modifier
                .matchParentSize()
                .then(imageModifier)
                .clip(angledClip(rightEdge)),
        ) {
            Crossfade(
                targetState = artUrl,
                animationSpec = motion.artFade(),
                label = "art",
            ) { url ->
                // Each crossfade layer draws at the scale it arrived at, so the
                // incoming image glides to rest rather than snapping.
                val scale = remember(url) {
                    // Keyed on url, so each new layer gets a fresh Animatable; without a drift
                    // spec it starts at rest and never moves.
                    Animatable(if (motion.drift<Float>() != null) HeightLimitReduced else HeightLimit)
                }
                LaunchedEffect(url) {
                    motion.drift<Float>()?.let { scale.animateTo(HeightLimit, it) }
                }
                Cover(
                    url = url,
                    title = title,
                    palette = palette,
                    modifier = Modifier.fillMaxSize().graphicsLayer {
                        scaleX = scale.value; scaleY = scale.value
                    },
                    radius = 0.dp,
                )
            }

            // The strong wash is already 20% opaque at the top and 85% by the middle; both
            // variants end at 98%.
            val wash = if (palette.needsStrongWash) {
                listOf(
                    0.00f to edge.copy(alpha = 0.20f),
                    0.50f to edge.copy(alpha = 0.85f),
                    1.00f to edge.copy(alpha = 0.98f),
                )
            } else {
                listOf(
                    0.12f to edge.copy(alpha = 0.15f),
                    0.67f to edge.copy(alpha = 0.68f),
                    1.00f to edge.copy(alpha = 0.98f),
                )
            }
            // Drawn after the crossfade, so the wash covers the art.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(*wash.toTypedArray()))
                    .artHalftone(),
            )
        }

        // Dark scrim along the top edge.
        Box(
            Modifier
                .fillMaxWidth()
                .height(110.dp)
                .align(Alignment.TopCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0x05, 0x06, 0x09).copy(alpha = 0.82f), Color.Transparent),
                    ),
                ),
        )

        // Content draws last, above the scrim.
        content()
    }
}
