package com.cyrora.prism.ui.queue

import com.cyrora.prism.data.db.EpisodeWithShow

/**
 * Content type of each queue row; all rows share the same (null) type.
 */
class QueueRowContentType(
    private val items: List<EpisodeWithShow>,
) : (Int) -> Any? {
    /**
     * Indexing throws for an out-of-range index; every row still returns null.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
