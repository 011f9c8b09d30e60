/*
 * Supplies a list key by passing the index and its entry to key.
 */
package com.cyrora.prism.ui.home

class NewStripItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
