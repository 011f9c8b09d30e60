/*
 * Maps a show's stored YouTube match fields to a status value, and draws the hatched status row
 * that displays such states. HatchedStatusRow lays out a leading icon, a label block and up to two
 * trailing actions in one Row. The icon pulses while busy unless reduced motion is on.
 * StatusAction renders each trailing label as a tappable box, tinted with the row's accent.
 */
package com.cyrora.prism.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.hatch
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.designsystem.theme.LocalPrismMotion

/**
 * Order of the branches sets precedence: an in-flight match reports CHECKING even when a channel
 * id is already stored, and a stored id wins over a match timestamp. Example: id null with
 * youtubeMatchedAt of 1 gives NOT_FOUND, while id null with 0 gives UNCHECKED.
 */
fun ShowEntity.youTubeState(matching: Boolean): YouTubeState =
    when {
        matching -> YouTubeState.CHECKING
        youtubeChannelId != null -> YouTubeState.FOUND
        // Only a positive timestamp counts as a finished check, so zero or a negative value falls
        // through to UNCHECKED.
        youtubeMatchedAt > 0 -> YouTubeState.NOT_FOUND
        else -> YouTubeState.UNCHECKED
    }

/**
 * The shared status row: hatched backdrop, leading icon, uppercase label,
 * optional secondary line, optional trailing 44dp actions.
 */
@Composable
fun HatchedStatusRow(
    title: String,
    accent: Color,
    modifier: Modifier = Modifier,
    detail: String? = null,
    icon: PrismIcon = PrismIcon.SmartDisplay,
    busy: Boolean = false,
    action: String? = null,
    onAction: () -> Unit = {},
    secondAction: String? = null,
    onSecondAction: () -> Unit = {},
) {
    val shape = RoundedCornerShape(12.dp)
    val motion = LocalPrismMotion.current
    // The infinite transition is only remembered inside this branch, so it exists only while busy
    // is true and reduced motion is off. It swings alpha from 0.35 up to 1 and back down, taking
    // 650ms for each direction.
    val pulse =
        if (busy && !motion.reduced) {
            val transition = rememberInfiniteTransition(label = "statusPulse")
            transition
                .animateFloat(
                    initialValue = 0.35f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(tween(650), RepeatMode.Reverse),
                    label = "statusPulseAlpha",
                ).value
        } else {
            // With no animation the alpha is a constant 1, so the icon is fully opaque.
            1f
        }
    // Modifier order matters: the background is drawn first, the hatch over it and the border on
    // top. Padding comes last, so the content is inset while the decoration spans the full row.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .background(Color(8, 9, 12).copy(alpha = 0.55f), shape)
                .hatch(PrismColors.white.copy(alpha = 0.11f))
                .border(1.dp, PrismColors.hatchRowBorder, shape)
                .padding(start = 14.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
        // Action 44dp touch boxes are taller than the icon, so center them
        // against the (potentially two-line) label block.
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrismIconImage(
            icon = icon,
            contentDescription = null,
            modifier = Modifier.graphicsLayer { alpha = pulse },
            tint = accent,
            size = 20.dp,
        )
        Spacer(Modifier.width(10.dp))
        // The weight gives the label column all the width left after the icon and actions, so the
        // actions stay at the trailing edge and a long title wraps onto up to two lines.
        Column(modifier = Modifier.weight(1f)) {
            PrismText(
                text = title,
                style = PrismType.label(size = 11.5.sp, tracking = 0.14f),
                color = PrismColors.text86,
                maxLines = 2,
                uppercase = true,
            )
            if (detail != null) {
                PrismText(
                    text = detail,
                    style = PrismType.label(size = 10.5.sp, tracking = 0.06f),
                    color = PrismColors.text50,
                    maxLines = 3,
                )
            }
        }
        // Each action is drawn only when its label is non-null. A second action without a first
        // still renders, sitting alone at the end of the row.
        if (action != null) {
            StatusAction(action, accent = accent, onClick = onAction)
        }
        if (secondAction != null) {
            StatusAction(secondAction, accent = accent, onClick = onSecondAction)
        }
    }
}

@Composable
private fun StatusAction(
    label: String,
    accent: Color,
    onClick: () -> Unit,
) {
    // The minimum height keeps a 44dp touch target. The padding follows bouncyClickable, so the
    // horizontal inset lies inside the tappable area.
    Box(
        modifier =
            Modifier
                .heightIn(min = 44.dp)
                .bouncyClickable(label, onClick = onClick, shape = RoundedCornerShape(8.dp))
                .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        PrismText(
            text = label,
            style = PrismType.label(size = 11.5.sp, tracking = 0.14f),
            color = accent,
            uppercase = true,
        )
    }
}
