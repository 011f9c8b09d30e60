/*
 * Turns a list index into an item key using the supplied key function.
 */
package com.cyrora.prism.ui.transcript

internal class ItemKey(
    private val key: (Int, TranscriptRow) -> Any,
    private val items: List<TranscriptRow>,
) : (Int) -> Any {
    override fun invoke(i: Int) = key(i, items[i])
}
