/*
 * Item-key function that returns null for every item, whatever it receives.
 */
package com.cyrora.prism.ui.search

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
