package com.cyrora.prism.ui.discover

// No content type is set; the item at the index is still read.
internal fun <T> indexedContentType(items: List<T>): (Int) -> Any? =
    { index ->
        items[index]
        null
    }
