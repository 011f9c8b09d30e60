/*
 * Supplies a composition local for an undo controller, a pluralizing helper and a bar composable
 * pinned to the bottom of a box. The bar reads the controller's current item and copies each
 * non-null item into local state, so the last message can still render while the bar animates out.
 * A timer keyed on the item's id calls dismiss with that id after eight seconds. The bar shows the
 * message, plus an Undo button when the item has an onUndo callback, and it swallows taps on
 * itself.
 */
package com.cyrora.prism.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType

import kotlinx.coroutines.delay

/**
 * Static local, so screens with no provider above them read the factory's default controller
 * rather than one supplied by an ancestor.
 */
val LocalUndo = staticCompositionLocalOf { UndoController() }

/** Pluralize a count: `plural(1, "item")` → "1 item", otherwise "3 items". */
fun plural(n: Int, noun: String): String = "$n $noun" + if (n == 1) "" else "s"

/** The undo bar pinned over the bottom. Place in the root box of a screen. */
@Composable
fun BoxScope.UndoBar(
    controller: UndoController,
    bottom: Dp,
) {
    val motion = LocalPrismMotion.current
    val accent = LocalSpectrum.current.accent.value
    // Keep the last item around so it can animate out of view.
    val shown = remember { mutableStateOf<UndoItem?>(null) }
    val current = controller.current
    // Only non-null values are copied, so shown keeps the previous item after current becomes
    // null.
    current?.let { shown.value = it }
    // Auto-dismiss after 8s; relaunches whenever a new item appears.
    LaunchedEffect(current?.id) {
        // Keying on the id cancels and restarts the timer when a new item replaces the old one.
        // For example, item A shown at 0s and item B at 5s means A's timer is cancelled and B is
        // dismissed at 13s.
        if (current == null) return@LaunchedEffect
        delay(8_000)
        // Passes the captured id, so this dismissal names only the item this timer was started
        // for.
        controller.dismiss(current.id)
    }
    // Visibility follows current, while the content below renders from shown.
    AnimatedVisibility(
        visible = current != null,
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(start = 16.dp, end = 16.dp, bottom = bottom),
        enter = slideInVertically(motion.bounce()) { it } + fadeIn(),
        exit = slideOutVertically(tween(200)) { it / 2 } + fadeOut(tween(180)),
    ) {
        // During the exit animation current is null but shown still holds the last item; this
        // returns only before any item has ever been shown.
        val item = shown.value ?: return@AnimatedVisibility
        val shape = RoundedCornerShape(16.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .shadow(18.dp, shape)
                .background(Color(0xFF1B1E25), shape)
                .border(1.dp, PrismColors.hairline, shape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}, // consume taps so they don't reach the screen
                )
                .padding(start = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight takes the remaining width, pushing the Undo button or trailing spacer to the
            // end.
            PrismText(item.message, PrismType.body(14.sp), Modifier.weight(1f), PrismColors.text)
            Spacer(Modifier.width(8.dp))
            if (item.onUndo != null) {
                val undoShape = RoundedCornerShape(12.dp)
                // Undo is called with no id, unlike dismiss above.
                Box(
                    modifier = Modifier
                        .height(52.dp)
                        .bouncyClickable(
                            onClickLabel = "Undo",
                            shape = undoShape,
                            onClick = controller::undo,
                        )
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.Center,
                ) { PrismText("Undo", PrismType.label(12.sp, tracking = 0.14f), color = accent, uppercase = true) }
            } else {
                // Together with the 8dp spacer above, this gives a 16dp right inset that matches
                // the 16dp start padding.
                Spacer(Modifier.width(8.dp))
            }
        }
    }
}
