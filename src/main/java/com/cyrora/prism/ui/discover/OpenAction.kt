/*
 * Packs result, nav and view model into a callback that calls open with them.
 */
package com.cyrora.prism.ui.discover

import com.cyrora.prism.data.source.DirectoryResult
import com.cyrora.prism.navigation.PrismNav

internal fun openAction(
    r: DirectoryResult,
    nav: PrismNav,
    vm: DiscoverViewModel,
    open: (PrismNav, DiscoverViewModel, DirectoryResult) -> Unit,
): () -> Unit = { open(nav, vm, r) }
