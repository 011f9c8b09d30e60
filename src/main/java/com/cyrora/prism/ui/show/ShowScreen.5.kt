package com.cyrora.prism.ui.show

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp
import com.cyrora.prism.data.db.EpisodeEntity
import com.cyrora.prism.data.db.ShowEntity
import com.cyrora.prism.data.source.youtube.YtChannel
import com.cyrora.prism.playback.PlayerConnection
import com.cyrora.prism.ui.components.UndoController

// Click and change handlers for the show screen's menus, lists, selection bar and channel search.

private class RefreshYouTubeCallback(private val controller: UndoController) : (String) -> Unit {
    override fun invoke(message: String) { controller.show(message) }
}

private class RefreshYouTubeAction(private val model: ShowViewModel, private val controller: UndoController) : () -> Unit {
    override fun invoke() {
        // Messages from the refresh go to the undo controller's snackbar.
        model.refreshYouTube(RefreshYouTubeCallback(controller))
    }
}

private class StartChannelSearchAction(private val model: ShowViewModel, private val searchState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        model.startChannelSearch()
        // The model's search state is set up before the search UI is shown.
        searchState.value = true
    }
}

private class PlayEpisodeAction(private val connection: PlayerConnection, private val episode: EpisodeEntity) : () -> Unit {
    override fun invoke() {
        connection.play(episode.id)
    }
}

// Following a show opens the auto-download prompt; unfollowing does not.
private class ToggleFollowAction(private val show: ShowEntity, private val model: ShowViewModel, private val autoDownloadPromptState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The decision uses the show captured when this action was built, not a fresh read.
        if (show.following) {
            model.setFollowing(false)
        } else {
            model.setFollowing(true)
            autoDownloadPromptState.value = true
        }
    }
}

private class SelectEpisodeFilterAction(private val state: MutableState<EpisodeFilter>, private val filter: EpisodeFilter) : () -> Unit {
    override fun invoke() {
        state.value = filter
    }
}

private class ClearSelectedIndexAction(private val state: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        state.value = null
    }
}

// Picking the chip that is already selected clears the choice.
private class ToggleSelectedIndexAction(private val index: Int, private val state: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        val current = state.value
        // A null state or a different chip selects this index. Tapping the same index again sets
        // the state back to null.
        state.value = if (current == null || current != index) index else null
    }
}

private class ToggleExpandedAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }
}

private class MarkAllPlayedAction(private val model: ShowViewModel, private val text: String, private val function: (String, () -> Unit) -> Unit) : () -> Unit {
    override fun invoke() {
        model.markAllPlayed(text, function)
    }
}

private class EpisodeKey : (Int, EpisodeEntity) -> Any {
    /**
     * Rows are keyed by episode id rather than position, so item state follows the episode when
     * the list reorders. Ids must be unique within the list.
     */
    override fun invoke(index: Int, episode: EpisodeEntity): Any = episode.id
}

private class FadeLayer(private val value: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.alpha = value
    }
}

// Slides the content up by 14dp as the progress goes from 0 to 1.
private class SlideUpLayer(private val progress: Float) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        // The dp value is turned into pixels by the layer's own density. Progress 0 gives 14dp
        // down, 0.5 gives 7dp, and 1 leaves the content in place.
        layer.translationY = (1f - progress) * with(layer) { 14.dp.toPx() }
    }
}

private class OpenMoreSheetAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}

// Selects every listed episode, or clears the selection if all are already selected.
private class ToggleSelectAllAction(private val selectedIds: Set<String>, private val episodes: List<EpisodeEntity>, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        // Compares counts only. When the selection size equals the list size, the whole selection
        // is cleared to null. Otherwise every listed id is selected.
        state.value = if (selectedIds.size == episodes.size) null else episodes.map { it.id }.toSet()
    }
}

private class ClearSelectionAction(private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        state.value = null
    }
}

private class CloseMoreSheetAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}

private class EpisodeSortComparator : Comparator<EpisodeEntity> {
    /**
     * Ascending by publishedAt. sortedWith is stable, so episodes with equal dates keep their list
     * order.
     */
    override fun compare(a: EpisodeEntity, b: EpisodeEntity): Int = compareBy<EpisodeEntity> { it.publishedAt }.compare(a, b)
}

private class CloseChannelSearchAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        state.value = false
    }
}

private class PickChannelAction(private val model: ShowViewModel, private val state: MutableState<Boolean>) : (YtChannel) -> Unit {
    override fun invoke(it: YtChannel) {
        model.pickChannel(it)
        state.value = false
    }
}

private class SearchChannelsAction(private val model: ShowViewModel, private val state: MutableState<Boolean>, private val searchState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // The sheet closes before the search starts, so the two never show at once.
        state.value = false
        model.startChannelSearch()
        searchState.value = true
    }
}

private class SetAutoDownloadAction(private val model: ShowViewModel, private val state: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // The prompt closes for either answer before the choice is applied.
        state.value = false
        model.setAutoDownload(it)
    }
}

private class UpdateAction(private val model: ShowViewModel) : ((ShowEntity) -> ShowEntity?) -> Unit {
    override fun invoke(transform: (ShowEntity) -> ShowEntity?) {
        model.update(transform)
    }
}

private class MarkSelectedPlayedAction(private val model: ShowViewModel, private val selectedIds: Set<String>, private val function: (String, () -> Unit) -> Unit, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        model.setPlayed(selectedIds, played = true, snackbar = function)
        // The selection is cleared right after the ids are handed to the model. Results are
        // reported through the snackbar function.
        state.value = null
    }
}

private class MarkSelectedUnplayedAction(private val model: ShowViewModel, private val selectedIds: Set<String>, private val function: (String, () -> Unit) -> Unit, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        model.setPlayed(selectedIds, played = false, snackbar = function)
        state.value = null
    }
}

private class QueueSelectedAction(private val model: ShowViewModel, private val function: (String, () -> Unit) -> Unit, private val episodes: State<List<EpisodeEntity>>, private val selectedIds: Set<String>, private val selectionState: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        // Only selected ids still in the current list are queued, sorted oldest first by
        // publishedAt, so the queue order never depends on the order of tapping.
        val ordered = episodes.value.filter { it.id in selectedIds }.sortedWith(EpisodeSortComparator())
        model.queue(ordered.map { it.id }, snackbar = function)
        selectionState.value = null
    }
}

private class DownloadSelectedAction(private val model: ShowViewModel, private val selectedIds: Set<String>, private val function: (String, () -> Unit) -> Unit, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        model.download(selectedIds, snackbar = function)
        state.value = null
    }
}

private class DeleteSelectedDownloadsAction(private val model: ShowViewModel, private val selectedIds: Set<String>, private val function: (String, () -> Unit) -> Unit, private val state: MutableState<Set<String>?>) : () -> Unit {
    override fun invoke() {
        model.deleteDownloads(selectedIds, snackbar = function)
        state.value = null
    }
}
