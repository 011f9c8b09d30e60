package com.cyrora.prism.ui.library

/**
 * Returns null for every index, so no item is given a content type.
 */
internal class LibraryGridContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    // No content type is set; the item is still looked up so a bad index fails here.
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
