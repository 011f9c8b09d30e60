/*
 * Adapts a key function taking index and show into an index-only key lookup over the list.
 */
package com.cyrora.prism.ui.library

import com.cyrora.prism.data.db.ShowWithCounts

internal class LibraryGridItemKey(
    private val key: (Int, ShowWithCounts) -> Any,
    private val items: List<ShowWithCounts>,
) : Function1<Int, Any> {
    override operator fun invoke(it: Int): Any = key(it, items[it])
}
