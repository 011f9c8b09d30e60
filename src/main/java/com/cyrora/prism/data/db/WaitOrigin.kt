package com.cyrora.prism.data.db

/** Where a waiting entry came from. */
object WaitOrigin {
    /**
     * These are plain strings, so comparisons against them must match exactly, case included.
     */
    const val MANUAL = "MANUAL"
    const val AUTO   = "AUTO"
}
