package com.cyrora.prism.palette

import android.content.Context
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.toBitmap
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes album art through [ImageLoader], extracts a [Palette] off the
 * main thread, and persists it in [PaletteCache] keyed by URL.
 *
 * When there is no art URL or decoding fails, it yields
 * [PaletteExtractor.fromTitle] instead.
 */
class PaletteRepository(
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val cache: PaletteCache = PaletteCache(File(context.filesDir, "palettes")),
) {
    /**
     * A null URL gives null; this never decodes or falls back to the title.
     */
    fun peek(artUrl: String?): Palette? = artUrl?.let(cache::peek)

    suspend fun paletteFor(artUrl: String?, title: String?): Palette {
        if (artUrl.isNullOrBlank()) return PaletteExtractor.fromTitle(title)

        // Cache hits return before any decode; the file-backed cache is read on IO.
        withContext(Dispatchers.IO) { cache.get(artUrl) }?.let { return it }

        // Any thrown error other than cancellation, or a non-success result, falls back to the title palette, and that
        // fallback is never cached, so the next call retries the decode.
        val extracted = runCatching { decodeAndExtract(artUrl) }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
            ?: return PaletteExtractor.fromTitle(title)

        withContext(Dispatchers.IO) { cache.put(artUrl, extracted) }
        return extracted
    }

    private suspend fun decodeAndExtract(artUrl: String): Palette? {
        val request = ImageRequest.Builder(context)
            .data(artUrl)
            .size(DECODE_SIZE)
            .allowHardware(false) // software bitmap so getPixels works
            .build()

        val result = imageLoader.execute(request)
        if (result !is SuccessResult) return null

        val bitmap = result.image.toBitmap()
        return withContext(Dispatchers.Default) {
            val w = bitmap.width
            val h = bitmap.height
            // A 256×256 decode needs 65,536 ints, about 256 KB.
            val pixels = IntArray(w * h)
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            PaletteExtractor.extract(pixels, w, h)
        }
    }

    private companion object {
        const val DECODE_SIZE = 256
    }
}
