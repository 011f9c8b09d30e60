package com.cyrora.prism.playback

/** A "jump back" recorded so it can be undone. */
data class JumpUndo(
    val episodeId: String,
    val fromMs: Long,
    val toMs: Long,
    val at: Long,
)
