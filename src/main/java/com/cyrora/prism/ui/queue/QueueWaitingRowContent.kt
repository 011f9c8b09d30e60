package com.cyrora.prism.ui.queue

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyrora.prism.data.db.EpisodeWithShow
import com.cyrora.prism.data.db.YouTubeWaitEntity
import com.cyrora.prism.navigation.PrismNav
import com.cyrora.prism.ui.components.UndoController

// Waiting-row content with its two click handlers kept in `remember`s keyed by
// navigation/model/row/undo.
internal class QueueWaitingRowContent(
    private val show: EpisodeWithShow,
    private val entity: YouTubeWaitEntity,
    private val nav: PrismNav,
    private val model: QueueViewModel,
    private val undo: UndoController,
) {
    /**
     * Must run in composition; both handlers live only as long as this call site.
     */
    @Composable
    fun Content() {
        // Open-detail lambda keyed by (nav, show).
        val onOpen = remember(nav, show) { OpenEpisodeAction(nav, show) }
        // Keys cover every constructor argument, so a new row or undo controller rebuilds the
        // action instead of releasing a stale row.
        val onRelease = remember(model, entity, undo) { ReleaseNowRowAction(model, entity, undo) }
        WaitingRow(
            show,
            entity,
            onOpen,
            onRelease,
        )
    }
}
