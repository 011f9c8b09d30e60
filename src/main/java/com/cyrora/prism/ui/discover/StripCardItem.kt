package com.cyrora.prism.ui.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.cyrora.prism.data.source.DirectoryResult
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal

// Lazy-list item content for a strip: renders the card for each result with a
// reveal modifier keyed on the result's feed URL.
class StripCardItem(
    private val items: List<DirectoryResult>,
    private val card: @Composable (Int, DirectoryResult, Modifier) -> Unit,
    private val stripReveal: RevealState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val r = items[index]
        // The reveal is keyed by the result's feed URL plus its index. The card receives this
        // modifier and decides where to apply it.
        card(index, r, Modifier.reveal(stripReveal, r.feedUrl, index))
    }
}
