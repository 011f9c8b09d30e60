package com.cyrora.prism.ui.show

import com.cyrora.prism.data.db.EpisodeEntity

// Key lookup for an indexed episode list: the key is computed from the index and its item.
class IndexedItemKey(
    private val key: (Int, EpisodeEntity) -> Any,
    private val items: List<EpisodeEntity>,
): (Int) -> Any {
    /**
     * i must lie within items; the key sees both index and item.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
