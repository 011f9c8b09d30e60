package com.cyrora.prism.ui.stats

/**
 * Returns null for every in-range index, whether or not the item is null.
 */
internal class StatsItemType(private val items: List<*>) : (Int) -> Any?  {
    override fun invoke(index: Int): Any? =
        items[index]?.let { null }
}
