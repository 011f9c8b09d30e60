/*
 * Compose pieces for a multi-select mode: enter and exit transitions for a per-row check, the
 * animated check itself, and a floating bottom bar with a count, a select-all toggle, a close
 * button and scrolling action chips. Each transition and the bar's motion read LocalPrismMotion,
 * and the check transitions become 150 ms fades when motion is reduced. The caller owns all
 * selection state, including visibility, count, total and callbacks, and these composables only
 * render it. SelectionBar is a BoxScope extension because it aligns itself to the bottom centre of
 * the enclosing Box.
 */
package com.cyrora.prism.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType

/**
 * Selection UI: the per-row check that slots into the row's leading edge
 * (space opens, member pops via bounce), and the bottom action bar that
 * rises from the bottom clearance. The check transitions fall back to
 * quick fades when [LocalPrismMotion] is reduced.
 */

@Composable
fun selectCheckEnter(): EnterTransition {
    // A fade alone does not animate size, so under reduced motion the check takes its full width
    // at once.
    if (LocalPrismMotion.current.reduced) return fadeIn(tween(150))
    // clip = false keeps the check visible while it slides in from a full width to the left (-it)
    // during the width expansion. The 0.7 damping gives the slide a slight overshoot, while the
    // 0.86 damping on the expansion barely overshoots. The 40 ms fade delay lets space start
    // opening before the box shows.
    return expandHorizontally(
        spring(dampingRatio = 0.86f, stiffness = 420f), expandFrom = Alignment.Start, clip = false,
    ) +
        slideInHorizontally(spring(dampingRatio = 0.7f, stiffness = 420f)) { -it } +
        fadeIn(tween(220, delayMillis = 40))
}

@Composable
fun selectCheckExit(): ExitTransition {
    if (LocalPrismMotion.current.reduced) return fadeOut(tween(150))
    // The dampingRatio of 1f is critically damped, so the width collapses without overshoot. The
    // 140 ms fade finishes before the 180 ms slide does.
    return shrinkHorizontally(
        spring(dampingRatio = 1f, stiffness = 500f), shrinkTowards = Alignment.Start, clip = false,
    ) +
        slideOutHorizontally(tween(180)) { -it } +
        fadeOut(tween(140))
}

/** Rounded check box that fills with [accent] and pops when [checked]. */
@Composable
fun SelectCheck(
    checked: Boolean,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    val motion = LocalPrismMotion.current
    val fill by animateColorAsState(
        if (checked) accent else Color.Transparent, tween(160), label = "checkFill",
    )
    // The check rests at 0.85 scale when unchecked and springs to 1 when checked. For example, it
    // draws at about 20.4 dp (24 × 0.85) and grows to 24 dp, while its layout size stays 24 dp.
    val pop by animateFloatAsState(
        if (checked) 1f else 0.85f, motion.bounce(), label = "checkPop",
    )
    val shape = RoundedCornerShape(7.dp)
    // graphicsLayer comes before background and border, so the scale applies to the fill and
    // outline together.
    Box(
        modifier = modifier
            .size(24.dp)
            .graphicsLayer { scaleX = pop; scaleY = pop }
            .background(fill, shape)
            .border(
                1.5.dp,
                if (checked) accent else PrismColors.text42,
                shape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The check icon appears and disappears at once, while the fill colour fades over 160 ms.
        if (checked) {
            PrismIconImage(
                PrismIcon.Check, null, tint = PrismColors.onAccent, size = 18.dp,
            )
        }
    }
}

/**
 * The floating selection bar: a card at the bottom with count, select-all
 * and Done, and horizontally scrolling action chips beneath.
 */
@Composable
fun BoxScope.SelectionBar(
    visible: Boolean,
    count: Int,
    total: Int,
    accent: Color,
    actions: List<SelectionAction>,
    onSelectAll: () -> Unit,
    onClose: () -> Unit,
    noun: String = "episode",
) {
    val motion = LocalPrismMotion.current
    // BackHandler is composed only while the bar is visible. A back press then calls onClose
    // instead of the default back action, and the handler leaves composition when visible turns
    // false.
    if (visible) BackHandler(onBack = onClose)
    // The slide offset it is the bar's full height, so the bar enters from just below its resting
    // place.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.align(Alignment.BottomCenter),
        enter = slideInVertically(motion.bounce()) { it } + fadeIn(),
        exit = slideOutVertically(tween(200)) { it } + fadeOut(tween(160)),
    ) {
        val card = RoundedCornerShape(20.dp)
        // The bottom padding is the chrome inset minus 8 dp, clamped at zero. For example, an
        // inset of 56 dp gives 48 dp, and an inset of 4 dp gives 0. The fill is a fixed dark base
        // mixed 12% toward the accent.
        Column(
            modifier = Modifier
                .padding(start = 12.dp, end = 12.dp, bottom = (LocalChromeInset.current - 8.dp).coerceAtLeast(0.dp))
                .fillMaxWidth()
                .shadow(24.dp, card, ambientColor = accent, spotColor = accent)
                .background(lerp(Color(0xFF14161C), accent, 0.12f), card)
                .border(1.dp, accent.copy(alpha = 0.35f), card)
                .clip(card)
                // swallow taps so content beneath doesn't act through the card
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The plural adds an s to noun for every count except 1. So 1 gives "1 episode
                // selected", and 0 or 3 give "0 episodes" or "3 episodes".
                PrismText(
                    "$count ${if (count == 1) noun else "$noun" + "s"} selected",
                    PrismType.label(12.sp, tracking = 0.12f), Modifier.weight(1f),
                    color = PrismColors.text,
                    maxLines = 1,
                )
                // Both labels call onSelectAll, so the caller must toggle between all and none.
                // When count and total are both 0, the text reads "Select none".
                PrismText(
                    if (count == total) "Select none" else "Select all",
                    PrismType.label(11.sp, tracking = 0.12f),
                    Modifier
                        .height(40.dp)
                        .bouncyClickable("Select all", onClick = onSelectAll)
                        .padding(horizontal = 8.dp, vertical = 12.dp),
                    color = accent,
                    maxLines = 1,
                )
                // Done and the back press both route to onClose.
                Box(
                    Modifier
                        .size(40.dp)
                        .bouncyClickable("Done", onClick = onClose, shape = RoundedCornerShape(20.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    PrismIconImage(
                        PrismIcon.Close, "Done", tint = PrismColors.text78,
                        size = 22.dp,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // The horizontal padding comes after horizontalScroll, so it is part of the scrolled
            // content. The first and last chips sit 14 dp in but scroll past that inset.
            Row(
                Modifier
                    .fillMaxWidth()
                    .breakOut(14.dp)
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every chip shares one enabled state, so all of them go inactive while nothing is
                // selected.
                for (action in actions) ActionChip(action, accent, enabled = count > 0)
            }
        }
    }
}

@Composable
private fun ActionChip(action: SelectionAction, accent: Color, enabled: Boolean) {
    val shape = RoundedCornerShape(12.dp)
    // The 0.4 alpha in graphicsLayer dims the whole chip, including its tinted background and
    // border, when it is disabled.
    Row(
        modifier = Modifier
            .height(44.dp)
            .graphicsLayer { alpha = if (enabled) 1f else 0.4f }
            .bouncyClickable(action.label, shape = shape, enabled = enabled, onClick = action.onClick)
            .background(accent.copy(alpha = 0.14f), shape)
            .border(1.dp, accent.copy(alpha = 0.4f), shape)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrismIconImage(action.icon, null, tint = accent, size = 18.dp)
        Spacer(Modifier.width(6.dp))
        PrismText(
            action.label, PrismType.label(11.5.sp, tracking = 0.1f),
            color = PrismColors.text,
            maxLines = 1,
        )
    }
}
