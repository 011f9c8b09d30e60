package com.cyrora.prism.ui.show

import androidx.lifecycle.viewModelScope
import com.cyrora.prism.ui.components.plural
import kotlinx.coroutines.launch

// Downloads the selected episodes that aren't already on the device, then offers Undo: deletes the
// downloads that were started.
internal fun ShowViewModel.download(ids: Collection<String>, announce: (message: String, onUndo: (() -> Unit)?) -> Unit) {
    viewModelScope.launch {
        // An unknown episode yields null, not 0, so it is skipped.
        val targets = ids.filter { podcasts.episode(it)?.episode?.downloadState == 0 }
        targets.forEach { downloads.enqueue(it) }
        // Undo deletes only what this call enqueued, not episodes already downloading.
        announce("Downloading ${targets.size.plural("episode")}") { viewModelScope.launch { targets.forEach { downloads.delete(it) } } }
    }
}
