/*
 * Holds the downloads list's empty-state hint as one shared lambda, created once when the object
 * is first used rather than on every composition.
 */
package com.cyrora.prism.ui.downloads

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrora.prism.ui.components.EmptyHint

internal object DownloadsScreenSingletons {

    /**
     * The hint is padded 20dp on each side, the same inset as the row dividers.
     */
    val noDownloadsHint: @Composable LazyItemScope.() -> Unit =
        { EmptyHint("No downloads", "Download an episode from its page, or turn on auto-download in a show's settings.", Modifier.padding(horizontal = 20.dp)) }

}
