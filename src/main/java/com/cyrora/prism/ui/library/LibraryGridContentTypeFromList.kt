package com.cyrora.prism.ui.library

/**
 * Same behavior as LibraryGridContentType: null for every in-range index.
 */
internal class LibraryGridContentTypeFromList<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    // No content type is set; the item is still looked up so a bad index fails here.
    override fun invoke(i: Int): Any? {
        items[i]
        return null
    }
}
