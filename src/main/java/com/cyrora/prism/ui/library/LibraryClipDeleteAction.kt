/*
 * Click handler that deletes one library clip by passing the wrapped clip's id to the view model.
 */
package com.cyrora.prism.ui.library

import com.cyrora.prism.data.db.ClipWithEpisode

internal class LibraryClipDeleteAction(
    private val viewModel: LibraryViewModel,
    private val clip: ClipWithEpisode,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteClip(clip.clip.id)
    }
}
