// Stand-in for ML Kit GenAI's common types (com.google.mlkit.genai.common; the on-device Gemini Nano
// model served by the system's AICore), which no registry serves here. Only the members the app calls.
package com.google.mlkit.genai.common

/** Steps of a model download. */
sealed class DownloadStatus {
    data object DownloadStarted : DownloadStatus()

    data class DownloadProgress(val totalBytesDownloaded: Long) : DownloadStatus()

    data object DownloadCompleted : DownloadStatus()

    data class DownloadFailed(val e: GenAiException) : DownloadStatus()
}

class GenAiException(message: String, val errorCode: Int) : Exception(message)
