package com.cyrora.prism.palette

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import androidx.test.core.app.ApplicationProvider
import coil3.ImageLoader
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.data.repo.StandIn
import com.cyrora.prism.di.AppModule
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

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

    @Test @Config(application = PrismApplication::class, shadows = [FileImageDecoder::class])
    fun repositoryTakesArtPalettesThroughTheAppsLoaderFallsBackToTheTitleAndServesCachedOnes() = runBlocking {
        val dir = File(ctx.cacheDir, "palettes-test").apply { deleteRecursively() }
        val repo = PaletteRepository(ctx, AppModule.imageLoader(ctx), PaletteCache(dir))

        // one-colour orange art served over HTTP by the stand-in, fetched by the application's loader
        val standIn = StandIn()
        val orange = 0xFFE07020.toInt()
        val png = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 64, 64, IntArray(64 * 64) { orange }, 0, 64) }
        ImageIO.write(png, "png", File(standIn.data, "files/art/orange.png"))
        val art = "${standIn.server.base()}/files/art/orange.png"
        val fromArt = try { repo.paletteFor(art, "Orange Show") } finally { standIn.stop() }
        assertEquals(Palette.Origin.EXTRACTED, fromArt.origin)
        assertEquals(hue(orange), hue(fromArt.accent), 2f)
        assertEquals(fromArt, repo.peek(art))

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

    /**
     * Robolectric's ImageDecoder shadow has no entry for SDK 35's nCreate(fd, length, ...), so a file
     * source (Coil decodes from its disk cache file) gets no decoder; this reads the file's bytes
     * into the shadow's byte-array entry.
     */
    @Implements(ImageDecoder::class, isInAndroidSdk = false)
    class FileImageDecoder : ShadowImageDecoder() {
        companion object {
            @JvmStatic @Implementation
            fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, source: ImageDecoder.Source): ImageDecoder {
                val bytes = FileInputStream(fd).readBytes()
                return ReflectionHelpers.callStaticMethod(
                    ShadowImageDecoder::class.java, "nCreate",
                    ClassParameter.from(ByteArray::class.java, bytes),
                    ClassParameter.from(Int::class.javaPrimitiveType, 0),
                    ClassParameter.from(Int::class.javaPrimitiveType, bytes.size),
                    ClassParameter.from(Boolean::class.javaPrimitiveType, preferAnimation),
                    ClassParameter.from(ImageDecoder.Source::class.java, source),
                )
            }
        }
    }
}
