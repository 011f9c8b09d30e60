package com.cyrora.prism.ui.library

internal class NoContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(i: Int): Any? {
        // This read still throws for an out-of-range index; the value is dropped.
        items[i]
        return null
    }
}
