/*
 * Gives every row null as content type, whatever the entry holds.
 */
package com.cyrora.prism.ui.home

class NeutralHomeItemType(
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = items[index]?.let { null }
}
