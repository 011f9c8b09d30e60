/*
 * Adapts an index-and-item key function to the grid's index-only form by looking the item up in
 * items.
 */
package com.cyrora.prism.ui.library

internal class LibraryGridKey<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
