package com.cyrora.prism.ui.show

import androidx.compose.foundation.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.component.hatch
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType

@Composable
private fun Badge(text: String, color: Color, outline: Boolean, icon: PrismIcon? = null, hatched: Boolean = false) {
    // Filled badges draw their content on the accent; outlined and hatched ones use the given color.
    val on = if (!outline && !hatched) PrismColors.onAccent else color
    val shape = RoundedCornerShape(8.dp)
    val bg =
        when {
            // Checked first, so a badge flagged both hatched and outline renders hatched.
            hatched -> {
                // Translucent dark fill overlaid with light hatching, then bordered.
                val base = Color(8, 9, 12).copy(alpha = 0.55f)
                val lines = PrismColors.white.copy(alpha = 0.11f)
                Modifier
                    .background(base, shape)
                    .hatch(color = lines)
                    .border(1.dp, PrismColors.hatchRowBorder, shape)
            }
            // The border uses a fixed hairline color; only the content takes the given color.
            outline -> Modifier.border(1.dp, PrismColors.hairlineStrong, shape)
            else -> Modifier.background(color, shape)
        }
    // Order matters: height comes before the background so the fill and border span the full 34dp,
    // and padding comes after so it insets the content within them.
    Row(
        modifier = Modifier.height(34.dp).then(bg).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The gap exists only with an icon, so plain badges start their text at the 12dp padding.
        if (icon != null) {
            PrismIconImage(icon = icon, size = 16.dp, tint = on)
            Spacer(Modifier.width(6.dp))
        }
        // Single line keeps the text within the fixed 34dp height.
        PrismText(text, PrismType.label(11.5.sp, letterSpacing = 0.14f), color = on, singleLine = true)
    }
}
