package com.cyrora.prism.ui.downloads

/**
 * Every in-range index yields null, so all rows share one type.
 */
class ItemTypeFunction(private val items: List<Any>) : (Int) -> Any? {
    // Items have no content type; the lookup still checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
