package com.cyrora.prism.data.source.youtube

/**
 * uploadedAt and uploaderUrl may be null; dateApproximate qualifies uploadedAt.
 */
data class YtVideo(
    val id: String,
    val title: String,
    val durationSec: Int,
    val uploadedAt: Long?,
    val dateApproximate: Boolean, // true = uploadedAt is not an exact date
    val uploaderUrl: String?,
)
