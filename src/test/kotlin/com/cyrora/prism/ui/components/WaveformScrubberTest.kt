/*
 * Checks WaveformScrubber's gestures with a fake HapticFeedback that records each tick it is asked
 * for. A drag across the 400 dp waveform moves a time and chapter tooltip without seeking. The
 * drag ticks when the head crosses either end of a skipped segment and seeks once on release. A
 * tap seeks at once. Touch points are given as fractions of the width, so every expected seek is a
 * fraction between 0 and 1.
 */
package com.cyrora.prism.ui.components

import android.app.Application
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.hosted
import com.cyrora.prism.designsystem.theme.PrismTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WaveformScrubberTest {
    private val compose = createComposeRule()

    @get:Rule val rules = hosted(compose)

    @Test fun dragSeeksWhereItEndsAndTicksAtSkippedSpans() {
        val seeks = mutableListOf<Float>()
        val ticks = mutableListOf<HapticFeedbackType>()
        // Recording the feedback types lets the test count only TextHandleMove ticks and ignore
        // any other feedback the scrubber gives.
        val haptics = object : HapticFeedback {
            override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) { ticks += hapticFeedbackType }
        }
        compose.setContent {
            PrismTheme { CompositionLocalProvider(LocalHapticFeedback provides haptics) {
                // Flat peaks and a fixed position keep the drawing constant. segments marks 0.2 to
                // 0.4 as skipped, and chapterAt switches from Intro to Main at the halfway point.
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
            } }
        }
        val wave = compose.onNodeWithTag("wave")

        // While the finger moves, the tooltip follows it and nothing seeks; the seek comes at the end.
        wave.performTouchInput { down(Offset(width * 0.05f, centerY)) }
        for (f in listOf(0.1f, 0.15f, 0.3f, 0.5f, 0.6f)) {
            // Moving from 0.05 through 0.1, 0.15, 0.3, 0.5 and 0.6 crosses 0.2 once and 0.4 once,
            // so two ticks are expected. waitForIdle after each move lets every step be handled
            // before the next.
            wave.performTouchInput { moveTo(Offset(width * f, centerY)) }
            compose.waitForIdle()
        }
        // The expected tooltip comes from the last point. 0.6 of 100 000 ms is 60 000 ms, shown as
        // 1:00, and 0.6 is at least 0.5, so chapterAt gives Main.
        compose.onNodeWithText("1:00 · Main").assertExists()
        assertTrue(seeks.isEmpty())
        // The scrub head ticks as it crosses each end of the skipped span, 0.2 and 0.4.
        assertEquals(2, ticks.count { it == HapticFeedbackType.TextHandleMove })
        wave.performTouchInput { up() }
        compose.waitForIdle()
        assertEquals(1, seeks.size)
        // A tolerance of 0.01 absorbs the rounding of the pixel position back into a fraction of
        // the width.
        assertEquals(0.6f, seeks[0], 0.01f)
        compose.onNodeWithText("1:00 · Main").assertDoesNotExist()

        // A tap seeks at once.
        wave.performTouchInput { click(Offset(width * 0.25f, centerY)) }
        compose.waitForIdle()
        // The tap adds its own seek at 0.25, with no drag and no release step in between.
        assertEquals(0.25f, seeks.last(), 0.01f)
    }
}
