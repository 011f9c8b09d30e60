package com.cyrora.prism.playback

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import com.cyrora.prism.data.source.youtube.YouTubeClient
import java.io.IOException
import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Reads YouTube media (googlevideo) in ranged requests of [YouTubeClient.CHUNK_BYTES], as
 * [YouTubeClient.download] does: `&range=a-b&rn=n` on the stream URL, sent with the user agent
 * the URL was issued for. The stream's length comes from the URL's `clen` parameter.
 */
@OptIn(UnstableApi::class)
class YouTubeChunkedDataSource(private val http: OkHttpClient) : BaseDataSource(/* isNetwork = */ true) {

    private var spec: DataSpec? = null
    private var response: Response? = null
    private var body: InputStream? = null
    /** Absolute offset of the next byte to read, and the offset just past the last one. */
    private var position = 0L
    private var end = 0L
    private var chunk = 0

    override fun open(dataSpec: DataSpec): Long {
        transferInitializing(dataSpec)
        val total = YouTubeClient.param(dataSpec.uri.toString(), "clen")?.toLongOrNull()
            ?: throw IOException("Unknown stream length")
        position = dataSpec.position
        end = if (dataSpec.length == C.LENGTH_UNSET.toLong()) total
        else minOf(total, position + dataSpec.length)
        chunk = 0
        spec = dataSpec
        transferStarted(dataSpec)
        return end - position
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        while (position < end) {
            val fresh = body == null
            val input = body ?: nextChunk()
            val n = input.read(buffer, offset, minOf(length.toLong(), end - position).toInt())
            if (n > 0) {
                position += n
                bytesTransferred(n)
                return n
            }
            // A chunk that ends short is continued by the next request from the bytes read.
            closeChunk()
            if (fresh) throw IOException("Empty chunk at $position")
        }
        return C.RESULT_END_OF_INPUT
    }

    /** Requests the next chunk from [position]; the range end is inclusive. */
    private fun nextChunk(): InputStream {
        val dataSpec = spec ?: throw IOException("Not open")
        val url = dataSpec.uri.toString()
        val last = minOf(position + YouTubeClient.CHUNK_BYTES, end) - 1
        val request = Request.Builder()
            .url("$url&range=$position-$last&rn=${chunk++}")
            .header("User-Agent", YouTubeClient.userAgentFor(url))
            .build()
        val r = http.newCall(request).execute()
        if (!r.isSuccessful) {
            r.close()
            // Fails at once rather than retrying, so the player can fetch a fresh URL.
            throw HttpDataSource.InvalidResponseCodeException(r.code, r.message, null, r.headers.toMultimap(), dataSpec, ByteArray(0))
        }
        response = r
        return r.body.byteStream().also { body = it }
    }

    private fun closeChunk() {
        response?.close()
        response = null
        body = null
    }

    override fun getUri(): Uri? = spec?.uri

    override fun close() {
        closeChunk()
        if (spec != null) {
            spec = null
            transferEnded()
        }
    }
}
