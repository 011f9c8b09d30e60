/*
 * Holds one audio stream's URL, format, bitrate and optional byte length.
 */
package com.cyrora.prism.data.source.youtube

data class YtAudio(val url: String, val mimeType: String, val bitrate: Int, val contentLength: Long?)
