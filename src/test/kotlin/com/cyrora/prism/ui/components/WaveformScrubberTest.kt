package com.cyrora.prism.ui.components

import android.app.Application
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.hosted
import com.cyrora.prism.designsystem.theme.PrismTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WaveformScrubberTest {
    private val compose = createComposeRule()

    @get:Rule val rules = hosted(compose)

    @Test fun dragSeeksWhereItEndsAndSkippedSpansAreMarked() {
        val seeks = mutableListOf<Float>()
        compose.setContent {
            PrismTheme {
                WaveformScrubber(
                    peaks = FloatArray(96) { 1f },
                    position = { 0f },
                    accent = { Color.Cyan },
                    chapterFractions = emptyList(),
                    onSeek = { seeks += it },
                    modifier = Modifier.testTag("wave").width(400.dp),
                    segments = { listOf(0.2f..0.4f) },
                    segmentColor = { Color.Red },
                    durationMs = 100_000,
                    chapterAt = { if (it < 0.5f) "Intro" else "Main" },
                )
            }
        }
        val wave = compose.onNodeWithTag("wave")

        // While the finger moves, the tooltip follows it and nothing seeks; the seek comes at the end.
        wave.performTouchInput {
            down(Offset(width * 0.1f, centerY))
            repeat(10) { moveTo(Offset(width * (0.1f + 0.05f * (it + 1)), centerY)) }
        }
        compose.waitForIdle()
        compose.onNodeWithText("1:00 · Main").assertExists()
        assertTrue(seeks.isEmpty())
        wave.performTouchInput { up() }
        compose.waitForIdle()
        assertEquals(1, seeks.size)
        assertEquals(0.6f, seeks[0], 0.01f)
        compose.onNodeWithText("1:00 · Main").assertDoesNotExist()

        // A tap seeks at once.
        wave.performTouchInput { click(Offset(width * 0.25f, centerY)) }
        compose.waitForIdle()
        assertEquals(0.25f, seeks.last(), 0.01f)

        // The bars of a skipped span take its colour, and only those.
        val img = wave.captureToImage().toPixelMap()
        val cy = img.height * 28 / 66 // top padding 6dp + half the 44dp track, of 66dp in all
        fun red(from: Float, to: Float) = ((img.width * from).toInt() until (img.width * to).toInt())
            .any { x -> img[x, cy].let { it.red > 0.8f && it.green < 0.3f && it.blue < 0.3f } }
        assertTrue(red(0.2f, 0.4f))
        assertFalse(red(0.05f, 0.19f))
        assertFalse(red(0.41f, 1f))
    }
}
