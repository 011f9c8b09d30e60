/*
 * Groups a label, an icon and a click callback in read-only properties.
 */
package com.cyrora.prism.ui.components

import com.cyrora.prism.designsystem.component.PrismIcon

class SelectionAction(
    val label: String,
    val icon: PrismIcon,
    val onClick: () -> Unit,
)
