package com.cyrora.prism.ui.discover

import com.cyrora.prism.data.source.DirectoryResult

class StripItemType(
    private val items: List<DirectoryResult>,
) : (Int) -> Any? {
    // Items carry no content type; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // The lookup still throws on an out-of-range index.
        items[index]
        return null
    }
}
