package com.cyrora.prism.data.sync

/** Address and key of the sync server. */
object SyncConfig {
    /**
     * const values are inlined into callers, so changing them needs a rebuild.
     */
    const val URL = "https://sync.example"

    const val KEY = "YOUR_PUBLISHABLE_KEY"
}
