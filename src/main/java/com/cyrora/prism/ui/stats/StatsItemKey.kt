/*
 * Turns key(index, item) into an index-only lookup over items.
 */
package com.cyrora.prism.ui.stats

internal class StatsItemKey(private val key: (Int, Any?) -> Any, private val items: List<*>) : (Int) -> Any  {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
