/*
 * Turns a key function of index and item into a per-index key lookup over a fixed result list.
 */
package com.cyrora.prism.ui.discover

import com.cyrora.prism.data.source.DirectoryResult

class StripItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<DirectoryResult>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
