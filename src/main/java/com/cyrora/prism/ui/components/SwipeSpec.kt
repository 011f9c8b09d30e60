/*
 * Bundles an icon, label, color and callback; data-class equality compares the callback by
 * reference.
 */
package com.cyrora.prism.ui.components

import androidx.compose.ui.graphics.Color
import com.cyrora.prism.designsystem.component.PrismIcon

data class SwipeSpec(
    val icon: PrismIcon,
    val label: String,
    val color: Color,
    val onTrigger: () -> Unit,
)
