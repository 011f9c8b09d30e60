package com.cyrora.prism.data.settings

/** The actions a library swipe can perform. */
enum class SwipeAction(val label: String) {
    /**
     * Each label is shown text. NONE is the choice for no action.
     */
    QUEUE("Add to queue"),
    PLAY_NEXT("Play next"),
    PLAY_LAST("Play last"),
    DOWNLOAD("Download"),
    PLAYED("Mark played"),
    WAIT("Wait for YouTube"),
    NONE("Nothing"),
}
