/*
 * Shows a temporary "Back to <time>" pill in place of a slot's normal content whenever the player
 * reports a pending jump, and undoes that jump when tapped. JumpUndoSlot collects player.jump,
 * where null means nothing to undo. It starts one timeout per jump that calls forgetJump, and lets
 * AnimatedContent swap between the normal content and JumpUndoPill. The pill passes clicks back to
 * player.undoJump with the same jump object the slot received.
 */
package com.cyrora.prism.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.PrismMotion
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.playback.JumpUndo
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.Fmt
import com.cyrora.prism.ui.LocalPlayer
import kotlinx.coroutines.delay

/**
 * Eight seconds, in milliseconds, as delay expects.
 */
private const val JUMP_PILL_MS = 8_000L

/**
 * Shows [normal] in this slot, swapping it for the jump-undo pill for [JUMP_PILL_MS] after any
 * jump. The pill blooms in on [PrismMotion.bounce], or simply fades under reduced motion.
 */
@Composable
fun JumpUndoSlot(modifier: Modifier = Modifier, normal: @Composable () -> Unit) {
  val player = LocalPlayer.current
  val motion = LocalPrismMotion.current
  // Collection pauses while the lifecycle is below STARTED, so a jump that arrives in the
  // background is only shown on return.
  val jump by player.jump.collectAsStateWithLifecycle()

  // One timeout per jump: after it runs out the jump is forgotten and the pill goes away.
  LaunchedEffect(jump) { jump?.let { j -> delay(JUMP_PILL_MS); player.forgetJump(j) } }

  AnimatedContent(
    targetState = jump,
    // Keyed on the jump's timestamp, so each new jump swaps the content.
    contentKey = { it?.at },
    contentAlignment = Alignment.Center,
    modifier = modifier,
    label = "jumpUndo",
    transitionSpec = {
      if (motion.reduced) {
        // Under reduced motion both sides crossfade over 150 ms with no scaling.
        fadeIn(tween(150)) togetherWith fadeOut(tween(150))
      } else {
        // Because + binds tighter than the infix togetherWith, this reads as (fadeIn + scaleIn)
        // togetherWith fadeOut. The pill grows from 80% on the bounce spec while fading in over
        // 160 ms, and the old content leaves faster, in 120 ms.
        fadeIn(tween(160)) +
          scaleIn(motion.bounce(), initialScale = 0.8f) togetherWith fadeOut(tween(120))
      }
    },
  ) { j ->
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
      // Branches on j, the state this content was built for, not on jump, so exiting content keeps
      // drawing its own jump during the transition.
      when (j) {
        null -> normal()
        else -> JumpUndoPill(j) { player.undoJump(j) }
      }
    }
  }
}

@Composable
private fun JumpUndoPill(undo: JumpUndo, onUndo: () -> Unit) {
  val spectrum = LocalSpectrum.current
  val accent = spectrum.accent.value
  val shape = RoundedCornerShape(14.dp)
  // The 28 dp height and one-line label keep the pill inside the slot; the click area and the
  // border share the same 14 dp rounded shape.
  Row(
    Modifier.height(28.dp)
      .bouncyClickable(
        shape = shape,
        onClickLabel = "Undo the jump",
        onClick = onUndo,
      )
      .border(1.dp, accent.copy(alpha = .7f), shape)
      .padding(horizontal = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The icon has no content description; the text beside it carries the meaning.
    PrismIconImage(PrismIcon.Replay, null, tint = accent, size = 15.dp)
    Spacer(Modifier.width(5.dp))
    // fromMs is the position the jump left, formatted as a clock time.
    PrismText(
      "Back to ${Fmt.clock(undo.fromMs)}",
      PrismType.label(11.sp, tracking = .12f),
      color = accent,
      maxLines = 1,
    )
  }
}
