package com.cyrora.prism.playback

import android.net.Uri
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import com.cyrora.prism.data.source.youtube.YouTubeClient
import okhttp3.OkHttpClient

/** Routes each opened request: YouTube media goes through the chunked YouTube source, everything else through the normal HTTP stack. */
class RoutingHttpDataSource(private val normal: DataSource, private val youtube: DataSource) : DataSource {

    /**
     * Delegate chosen by the last open; null before any open and after close.
     */
    private var active: DataSource? = null

    /**
     * Both delegates get the listener because either one may serve the next open.
     */
    override fun addTransferListener(transferListener: TransferListener) {
        normal.addTransferListener(transferListener)
        youtube.addTransferListener(transferListener)
    }

    override fun open(dataSpec: DataSpec): Long {
        val delegate = if (YouTubeClient.isYouTubeMedia(dataSpec.uri.host)) youtube else normal
        // Set before open so that close still reaches the delegate if open throws.
        active = delegate
        return delegate.open(dataSpec)
    }

    /**
     * Throws if called without a prior open.
     */
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = active!!.read(buffer, offset, length)

    override fun getUri(): Uri? = active?.uri

    override fun getResponseHeaders(): Map<String, List<String>> = active?.responseHeaders ?: emptyMap()

    override fun close() {
        active?.close()
        active = null
    }

    class Factory(private val normal: DataSource.Factory, private val http: OkHttpClient) : DataSource.Factory {
        override fun createDataSource(): DataSource =
            RoutingHttpDataSource(normal.createDataSource(), YouTubeChunkedDataSource(http))
    }
}
