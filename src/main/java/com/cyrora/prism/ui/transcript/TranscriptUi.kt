package com.cyrora.prism.ui.transcript

import com.cyrora.prism.data.transcript.Transcript

/**
 * The pane's three states. The view model starts in Loading and settles on Ready or None.
 */
sealed interface TranscriptUi {
    /** A transcript is ready to display. [episodeId] names the episode it belongs to. */
    data class Ready(val episodeId: String, val transcript: Transcript) : TranscriptUi

    /** Looking one up. Kept distinct from [None] so a lookup that has not finished is not
     *  mistaken for one that found nothing. */
    data object Loading : TranscriptUi

    /** Confirmed: no transcript. */
    data object None : TranscriptUi
}
