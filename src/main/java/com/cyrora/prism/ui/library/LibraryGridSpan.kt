/*
 * Adapts a span function that needs the item to the grid's scope-and-index form, fetching the item
 * from items.
 */
package com.cyrora.prism.ui.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class LibraryGridSpan<T>(
    private val span: (scope: LazyGridItemSpanScope, index: Int, item: T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws from the list lookup before span runs.
     */
    override fun invoke(scope: LazyGridItemSpanScope, i: Int) = span(scope, i, items[i])
}
