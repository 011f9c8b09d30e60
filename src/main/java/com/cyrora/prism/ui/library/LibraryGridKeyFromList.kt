/*
 * Adapts an index-and-item key function to an index-only one, looking each item up in items.
 */
package com.cyrora.prism.ui.library

internal class LibraryGridKeyFromList<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
