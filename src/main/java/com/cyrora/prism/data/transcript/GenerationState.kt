package com.cyrora.prism.data.transcript

/** Progress of a transcript generation, as the UI should show it. */
sealed interface GenerationState {
    data object Downloading : GenerationState
    data object PreparingModel : GenerationState
    data class Running(val progress: Float) : GenerationState
    data object Done : GenerationState
    /**
     * Holds the text for the UI to show when generation stops with an error.
     */
    data class Failed(val message: String) : GenerationState
}
