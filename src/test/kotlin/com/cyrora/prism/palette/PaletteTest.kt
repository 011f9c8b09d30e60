package com.cyrora.prism.palette

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import coil3.ImageLoader
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaletteTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    private fun hue(argb: Int): Float = FloatArray(3).also { Color.colorToHSV(argb, it) }[0]

    @Test fun extractsAccentFromTheDominantHueAndAccent2FromADistinctOne() {
        // Three quarters red, one quarter blue, read out the way PaletteRepository reads a decode.
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        for (y in 0 until 40) for (x in 0 until 40) bitmap.setPixel(x, y, if (y < 30) Color.RED else Color.BLUE)
        val pixels = IntArray(40 * 40).also { bitmap.getPixels(it, 0, 40, 0, 0, 40, 40) }

        val palette = PaletteExtractor.extract(pixels, 40, 40)!!

        assertEquals(Palette.Origin.EXTRACTED, palette.origin)
        assertEquals(0f, hue(palette.accent), 1f)
        assertEquals(240f, hue(palette.accent2), 1f)
        assertEquals(0f, hue(palette.deep), 1f)
        // a grey image has no hue to weigh
        assertNull(PaletteExtractor.extract(IntArray(16) { Color.GRAY }, 4, 4))
    }

    @Test fun repositoryFallsBackToTheTitleAndServesCachedPalettes() = runBlocking {
        val dir = File(ctx.cacheDir, "palettes-test").apply { deleteRecursively() }
        val repo = PaletteRepository(ctx, ImageLoader(ctx), PaletteCache(dir))

        val byTitle = repo.paletteFor(null, "  Daily News ")
        assertEquals(Palette.Origin.TITLE_HASH, byTitle.origin)
        assertEquals(PaletteExtractor.fromTitle("daily news"), byTitle)
        // an art URL that cannot be decoded falls back to the title and is not cached
        val missing = "file:///nonexistent/art.png"
        assertEquals(byTitle, repo.paletteFor(missing, "Daily News"))
        assertNull(repo.peek(missing))

        // a stored palette is read back from disk by a fresh cache, and served before any decode
        val stored = Palette(Color.GREEN, Color.MAGENTA, Color.DKGRAY, 0.8f)
        PaletteCache(dir).put("https://art.example/a.jpg", stored)
        val fresh = PaletteRepository(ctx, ImageLoader(ctx), PaletteCache(dir))
        assertEquals(stored, fresh.paletteFor("https://art.example/a.jpg", "x"))
        assertTrue(stored.needsStrongWash)
    }
}
