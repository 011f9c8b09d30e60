/*
 * Returns the lazy list key for a position from that position's item alone.
 */
package com.cyrora.prism.ui.queue

class QueueItemKey(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
