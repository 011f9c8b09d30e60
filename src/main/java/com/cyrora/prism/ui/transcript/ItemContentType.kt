package com.cyrora.prism.ui.transcript

/**
 * Indexing items still throws for a position outside the list.
 */
internal class ItemContentType(private val items: List<TranscriptRow>) : (Int) -> Any? {
    // No content type is given; every row shares the default.
    override fun invoke(i: Int): Any? { items[i]; return null }
}
