package com.cyrora.prism.ui.settings

import com.cyrora.prism.navigation.PrismNav

/** Returns the callback that opens the Downloads screen. */
fun openDownloads(nav: PrismNav): () -> Unit = nav::downloads
