/*
 * Returns key of the item at the given index; out-of-range indexes throw.
 */
package com.cyrora.prism.ui.search

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
