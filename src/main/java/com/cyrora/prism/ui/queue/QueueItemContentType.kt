/*
 * Returns the content type for a position by passing that position's item to the function.
 */
package com.cyrora.prism.ui.queue

class QueueItemContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
