package com.cyrora.prism.ui.discover

// Applies an indexed key selector to the item at each index.
internal fun <T> indexedKey2(items: List<T>, key: (index: Int, item: T) -> Any): (Int) -> Any =
    { index -> key(index, items[index]) }
