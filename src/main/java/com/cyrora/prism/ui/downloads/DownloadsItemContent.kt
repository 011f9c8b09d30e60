/*
 * Renders one downloaded episode of a lazy list by its index: a row that opens or deletes that
 * episode, followed by an inset divider.
 */
package com.cyrora.prism.ui.downloads

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.designsystem.component.staggeredEntrance
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.components.Hairline

class DownloadsItemContent(
    private val items: List<Any>,
    private val nav: PrismNav,
    private val vm: DownloadsViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Any entry that is not an EpisodeWithShow throws ClassCastException.
        val it = items[index] as EpisodeWithShow
        with(scope) {
            // with(scope) supplies the receiver that animateItem needs, and the index staggers the
            // entrance.
            Column(Modifier.animateItem().staggeredEntrance(index)) {
                DownloadRow(it, { nav.episode(it.episode.id) }, { vm.delete(it.episode.id) })
                Hairline(Modifier.padding(horizontal = 20.dp))
            }
        }
    }
}
