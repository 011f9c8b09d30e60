package com.cyrora.prism.ui.settings

import com.cyrora.prism.navigation.PrismNav

/** Returns the callback that pops back to the previous screen. */
internal fun navigateBack(nav: PrismNav): () -> Unit = nav::back
