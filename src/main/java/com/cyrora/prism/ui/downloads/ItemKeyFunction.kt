/*
 * Turns a key function that takes an index and an item into a lookup by index alone.
 */
package com.cyrora.prism.ui.downloads

class ItemKeyFunction(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
