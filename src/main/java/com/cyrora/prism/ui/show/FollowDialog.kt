/*
 * Shows a modal dialog after a show is followed and asks whether new episodes should
 * auto-download. The choice lives in one remembered boolean that starts on. Both the whole toggle
 * row and the Toggle flip that boolean. The dialog reports the current value through onDone when
 * Done is tapped and also when it is dismissed, so dismissing never discards the choice. A
 * remembered Animatable, started once by LaunchedEffect, scales the card in, and the show's
 * palette supplies the accent colour for the label, toggle and button.
 */
package com.cyrora.prism.ui.show

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.db.palette
import com.cyrora.prism.designsystem.component.bouncyClickable
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.LocalPrismMotion
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.ui.components.AccentButton
import com.cyrora.prism.ui.components.Cover

/**
 * Following dialog: artwork with "Following" and the title, an "Auto-download new episodes" toggle
 * (on by default), and a Done button. Both Done and dismissing report the toggle state through [onDone].
 */
@Composable
fun FollowDialog(show: ShowEntity, onDone: (autoDownload: Boolean) -> Unit) {
    // The palette's accent drives the "Following" label, the toggle and the Done button, so each
    // show gets its own tint.
    val p = show.palette
    val accent = Color(p.accent)
    val motion = LocalPrismMotion.current
    // remember keeps the choice across recompositions while the dialog is shown, and it starts
    // true so auto-download is on by default.
    var autoDownload by remember { mutableStateOf(true) }
    // The Animatable is remembered, so recomposition does not reset it and the scale keeps its
    // animated value.
    val scale = remember { Animatable(0.86f) }
    // Keyed on Unit, this effect runs once each time the dialog enters composition, animating the
    // scale from 0.86 to 1 with the theme's bounce spec.
    LaunchedEffect(Unit) { scale.animateTo(1f, motion.bounce()) }
    val shape = RoundedCornerShape(24.dp)
    // Dismissing goes through the same callback as Done, so the caller gets the current toggle
    // value rather than a cancel.
    Dialog(onDismissRequest = { onDone(autoDownload) }) {
        Column(
            Modifier.fillMaxWidth()
                // Pop-in scale driven by the entrance animation.
                .graphicsLayer { scaleX = scale.value; scaleY = scale.value }
                .shadow(24.dp, shape)
                .background(Color(0xFF15171C), shape)
                .border(1.dp, PrismColors.hairline, shape)
                .padding(20.dp),
        ) {
            // Header: artwork + "Following" / title.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Cover(show.artUrl, show.title, p, Modifier.size(56.dp), radius = 10.dp)
                Spacer(Modifier.width(14.dp))
                // With weight(1f), the text column takes only the width left after the 56dp cover
                // and 14dp spacer, so a long title wraps to at most two lines.
                Column(Modifier.weight(1f)) {
                    PrismText("Following", PrismType.label(11.sp, FontWeight.W600, 0.12f), color = accent, uppercase = true)
                    PrismText(show.title, PrismType.body(18.sp, FontWeight.W800), maxLines = 2)
                }
            }
            Spacer(Modifier.height(18.dp))
            // Auto-download toggle row (accent pill when on).
            val rowShape = RoundedCornerShape(16.dp)
            // The whole row is clickable with Role.Switch, so accessibility services present it as
            // one switch; the end padding is only 6dp because the toggle sits at the right edge.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(PrismColors.white.copy(alpha = 0.05f), rowShape)
                    .bouncyClickable(
                        "Auto-download new episodes",
                        role = Role.Switch,
                        pressedScale = 0.98f,
                        shape = rowShape,
                    ) { autoDownload = !autoDownload }
                    .padding(start = 16.dp, top = 10.dp, end = 6.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    PrismText("Auto-download new episodes", PrismType.body(15.sp, FontWeight.W700), maxLines = 2)
                    PrismText(
                        "Keeps the newest one on your phone, ready offline.",
                        PrismType.body(12.sp, FontWeight.W500),
                        color = PrismColors.text50,
                        maxLines = 2,
                    )
                }
                // The Toggle flips the same state as the row, so both stay in sync.
                Toggle(autoDownload, accent) { autoDownload = !autoDownload }
            }
            Spacer(Modifier.height(18.dp))
            // The lambda reads autoDownload when it is tapped, so it sends the latest toggle
            // value.
            AccentButton("Done", accent, { onDone(autoDownload) }, Modifier.fillMaxWidth())
        }
    }
}
