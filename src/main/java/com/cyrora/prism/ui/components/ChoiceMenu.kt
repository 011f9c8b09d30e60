package com.cyrora.prism.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismType

/** A dropdown styled for the app: a dark panel with a hairline edge, rounded corners and a drop shadow. Rows are
 *  15.sp bold text; the selected item is shown in the accent color and marked by a check. */
@Composable
fun <T> ChoiceMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    options: List<Pair<T, String>>,
    selected: T,
    accent: Color,
    onPick: (T) -> Unit,
) {
    // The panel color is fixed here instead of coming from PrismColors, so theme changes do not
    // reach it.
    val panel = Color(0xFF15171C)
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(14.dp),
        containerColor = panel,
        shadowElevation = 12.dp,
        border = BorderStroke(1.dp, PrismColors.hairline),
    ) {
        // Rows keep the list's order. Selection is found with ==, so equal values in several
        // options mark each of those rows as selected.
        options.forEach { (value, label) ->
            val isSelected = value == selected
            DropdownMenuItem(
                text = {
                    PrismText(
                        label,
                        PrismType.body(15.sp, weight = FontWeight.W700),
                        color = if (isSelected) accent else PrismColors.text,
                    )
                },
                onClick = { onDismiss(); onPick(value) },
                trailingIcon = {
                    if (isSelected) PrismIconImage(PrismIcon.Check, "Selected", tint = accent, size = 20.dp)
                },
            )
        }
    }
}
