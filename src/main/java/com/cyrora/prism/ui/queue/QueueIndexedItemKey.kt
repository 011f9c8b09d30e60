/*
 * Builds a lazy list key by passing an index and its item to the given function.
 */
package com.cyrora.prism.ui.queue

class QueueIndexedItemKey(private val key: (Int, Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
