package com.cyrora.prism.data.repo

/** Point-in-time storage snapshot (bytes): our download footprint vs the enforcement ceiling. */
data class StorageInfo(
    val usedBytes: Long, // audio we've downloaded
    val capBytes: Long, // storage cap (our limit)
    val freeBytes: Long, // free space on the device
) {
    /**
     * Space is low below 1 GiB free. A negative freeBytes is never low.
     */
    val lowSpace: Boolean get() = freeBytes in 0 until (1024L * 1024L * 1024L)
}
