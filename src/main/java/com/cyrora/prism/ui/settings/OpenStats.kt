package com.cyrora.prism.ui.settings

import com.cyrora.prism.navigation.PrismNav

/** Returns the callback that opens the Stats screen. */
internal fun openStats(nav: PrismNav): () -> Unit = nav::stats
