package com.cyrora.prism.ui.show

import androidx.lifecycle.viewModelScope
import com.cyrora.prism.ui.components.plural
import kotlinx.coroutines.launch

// Removes the downloaded file for each selected episode (only those actually downloaded), then offers
// Undo: re-enqueues the deleted episodes so they download again.
internal fun ShowViewModel.deleteDownloads(ids: Collection<String>, announce: (message: String, onUndo: (() -> Unit)?) -> Unit) {
    viewModelScope.launch {
        // An unknown episode falls back to state 0 and is skipped.
        val targets = ids.filter { (podcasts.episode(it)?.episode?.downloadState ?: 0) == 3 }
        targets.forEach { downloads.delete(it) }
        // Undo re-enqueues only the captured targets, launching its own coroutine since onUndo
        // isn't suspending.
        announce("Removed ${targets.size.plural("download")}") { viewModelScope.launch { targets.forEach { downloads.enqueue(it) } } }
    }
}
