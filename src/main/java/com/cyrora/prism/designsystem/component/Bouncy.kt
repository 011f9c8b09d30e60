/*
 * Gives composables press feedback: a held element shrinks and shows a bounded ripple, and a round
 * or chip-shaped icon button is built on that. bouncyClickable passes one MutableInteractionSource
 * both to the click modifier and to its own pressed-state reader, so the same touches drive the
 * ripple and the scale animation. IconTapTarget sizes a Box to the minimum touch target and passes
 * its shape down, so the ripple is clipped to the button's outline.
 */
package com.cyrora.prism.designsystem.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismGeometry

/**
 * The scaling layer sits before the click modifier, so the press animation shrinks the whole
 * element, ripple included. combinedClickable is used only when onLongClick is given, and plain
 * clickable otherwise.
 */
@Composable
fun Modifier.bouncyClickable(
    onClickLabel: String? = null,
    role: Role = Role.Button,
    enabled: Boolean = true,
    pressedScale: Float? = null,
    shape: Shape? = null,
    onLongClick: (() -> Unit)? = null,
    onLongClickLabel: String? = null,
    onClick: () -> Unit,
): Modifier {
    val motion = LocalPrismMotion.current
    // Remembered so the same source lives across recompositions; a new one each time would drop
    // the pressed state mid-gesture.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // While pressed, an explicit pressedScale wins over the theme default: with pressedScale =
    // 0.9f the target is 0.9f whatever motion.pressedScale holds. On release the target returns to
    // 1f.
    val scale by
        animateFloatAsState(
            targetValue = if (pressed) pressedScale ?: motion.pressedScale else 1f,
            animationSpec = motion.press(),
            label = "press",
        )
    return this
        .graphicsLayer {
            // The animated scale is read inside the layer block, so each animation frame updates
            // the layer without recomposing the caller.
            scaleX = scale
            scaleY = scale
            // Clip to the given shape so the ripple follows it.
            if (shape != null) {
                // With no shape given, nothing is clipped and the bounded ripple keeps to the
                // layout bounds.
                this.shape = shape
                clip = true
            }
        }
        .then(
            if (onLongClick == null) {
                Modifier.clickable(
                    interactionSource = interaction,
                    indication = ripple(bounded = true),
                    enabled = enabled,
                    onClickLabel = onClickLabel,
                    role = role,
                    onClick = onClick,
                )
            } else {
                Modifier.combinedClickable(
                    interactionSource = interaction,
                    indication = ripple(bounded = true),
                    enabled = enabled,
                    onClickLabel = onClickLabel,
                    role = role,
                    onLongClickLabel = onLongClickLabel,
                    onLongClick = onLongClick,
                    onClick = onClick,
                )
            }
        )
}

@Composable
fun IconTapTarget(
    icon: PrismIcon,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    chip: Boolean = false,
    tint: Color = PrismColors.text,
    iconSize: Dp = 24.dp,
) {
    // The chip variant uses a rounded rectangle, otherwise a circle; the same shape clips the
    // ripple.
    val shape = if (chip) RoundedCornerShape(PrismGeometry.radiusCardLarge) else CircleShape
    Box(
        modifier =
            modifier
                .size(PrismGeometry.minTouchTarget)
                .bouncyClickable(
                    onClickLabel = contentDescription,
                    shape = shape,
                    onClick = onClick,
                ),
        contentAlignment = Alignment.Center,
    ) {
        // iconSize only sizes the glyph, so a 24.dp icon sits centred in the larger minTouchTarget
        // box, and the tap area does not shrink with it.
        PrismIconImage(icon = icon, contentDescription = contentDescription, tint = tint, size = iconSize)
    }
}
