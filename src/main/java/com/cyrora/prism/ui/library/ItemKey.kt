/*
 * Adapts a two-argument key function to an index-only lookup through items.
 */
package com.cyrora.prism.ui.library

internal class ItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
