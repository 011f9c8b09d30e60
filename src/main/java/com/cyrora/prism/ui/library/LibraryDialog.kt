package com.cyrora.prism.ui.library

import com.cyrora.prism.data.db.FolderEntity

/**
 * The dialogs LibraryScreen can show, with the data each one works on.
 */
internal sealed interface LibraryDialog {
    data class DeleteFolder(val folder: FolderEntity) : LibraryDialog
    /**
     * A list, so one dialog can act on several selected shows at once.
     */
    data class MoveTo(val showIds: List<String>) : LibraryDialog
    data class NewFolder(val showIds: List<String>) : LibraryDialog
    data class Rename(val folder: FolderEntity) : LibraryDialog
}
