/*
 * Draws a PrismIcon with Material 3 Icon: the entry's drawable is loaded with painterResource,
 * tinted, and sized square at 24 dp unless the caller passes another size.
 */
package com.cyrora.prism.designsystem.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrora.prism.designsystem.theme.PrismColors

/**
 * Standard icon rendering. `tint` defaults to `text`.
 */
@Composable
fun PrismIconImage(
    icon: PrismIcon,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = PrismColors.text,
    size: Dp = 24.dp,
) {
    // A null contentDescription leaves the icon unlabelled for accessibility, which suits icons
    // whose surrounding control already describes them.
    Icon(
        painter = painterResource(icon.res),
        contentDescription = contentDescription,
        modifier = modifier.size(size),
        tint = tint,
    )
}
