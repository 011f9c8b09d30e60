package com.cyrora.prism.ui.settings

import com.cyrora.prism.designsystem.theme.PrismColors

/** Default group color: the theme's text color. */
internal val LocalGroupColorDefault = { PrismColors.text }
