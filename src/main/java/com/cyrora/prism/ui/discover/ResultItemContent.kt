package com.cyrora.prism.ui.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.cyrora.prism.data.source.DirectoryResult
import com.cyrora.prism.designsystem.component.RevealState
import com.cyrora.prism.designsystem.component.reveal
import com.cyrora.prism.navigation.PrismNav

// One row per directory result, marked while that result's feed is being opened.
internal fun resultItemContent(
    items: List<DirectoryResult>,
    revealer: RevealState,
    nav: PrismNav,
    vm: DiscoverViewModel,
    opening: MutableState<String?>,
    open: (PrismNav, DiscoverViewModel, DirectoryResult) -> Unit,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val result = items[index]
    ResultRow(
        result,
        opening.value == result.feedUrl,
        Modifier.reveal(revealer, "r:" + result.feedUrl, index),
        remember(nav, vm, result) { openAction(result, nav, vm, open) },
    )
}
