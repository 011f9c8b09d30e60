package com.cyrora.prism.ui.show

import com.cyrora.prism.data.db.EpisodeEntity

class IndexedItemContentType(private val items: List<EpisodeEntity>): (Int) -> String? {
    // Reads the item, then reports no content type.
    override fun invoke(i: Int): String? {
        // An out-of-range index still throws here before null is returned.
        items[i]
        return null
    }
}
