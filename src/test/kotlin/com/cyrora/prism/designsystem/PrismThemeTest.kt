/*
 * Checks that PrismTheme provides, through LocalSpectrum, a SpectrumState that starts neutral and
 * moves to the playing Palette's colours, that icons and text render, and how DesignScale.factor
 * clamps. hosted() wraps the compose rule so its bare activity is registered before launch.
 * Assigning the snapshot state playing recomposes PrismTheme, and waitForIdle lets the change
 * settle before the spectrum's values are read.
 */
package com.cyrora.prism.designsystem

import android.app.Application
import android.graphics.Color as AndroidColor
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.component.PrismIconImage
import com.cyrora.prism.designsystem.component.PrismText
import com.cyrora.prism.designsystem.theme.DesignScale
import com.cyrora.prism.designsystem.theme.LocalSpectrum
import com.cyrora.prism.designsystem.theme.NeutralSpectrum
import com.cyrora.prism.designsystem.theme.PrismColors
import com.cyrora.prism.designsystem.theme.PrismTheme
import com.cyrora.prism.designsystem.theme.PrismType
import com.cyrora.prism.designsystem.theme.SpectrumState
import com.cyrora.prism.palette.Palette
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrismThemeTest {
    private val compose = createComposeRule()

    @get:Rule val rules = hosted(compose)

    @Test fun themeFadesToThePlayingPaletteAndDrawsIconsAndTextFromResources() {
        var playing by mutableStateOf<Palette?>(null)
        // Set during composition, so it may only be read after setContent has composed.
        lateinit var spectrum: SpectrumState
        compose.setContent {
            PrismTheme(playing) {
                spectrum = LocalSpectrum.current
                PrismIconImage(PrismIcon.PlayArrow, "Play")
                // uppercase = true is why the node is found by the text "UP NEXT".
                PrismText("Up next", PrismType.sectionLabel, uppercase = true)
            }
        }
        assertTrue(spectrum.isNeutral)
        assertEquals(NeutralSpectrum.accent, spectrum.accent.value)
        assertEquals(PrismColors.neutralGround, spectrum.deep.value)
        compose.onNodeWithContentDescription("Play").assertExists()
        compose.onNodeWithText("UP NEXT").assertExists()

        // Assigning the state triggers recomposition with a non-null palette; its first and third
        // colours become the accent and deep asserted below.
        playing = Palette(AndroidColor.RED, AndroidColor.BLUE, AndroidColor.DKGRAY, 0.4f)
        compose.waitForIdle()
        assertFalse(spectrum.isNeutral)
        assertEquals(Color(AndroidColor.RED), spectrum.accent.value)
        assertEquals(Color(AndroidColor.DKGRAY), spectrum.deep.value)
        // glow ends at 1f once the spectrum is no longer neutral.
        assertEquals(1f, spectrum.glow.value)

        // the UI scales with the window width, clamped, and an unmeasured window leaves it as is
        assertEquals(1f, DesignScale.factor(411f))
        assertEquals(DesignScale.MAX, DesignScale.factor(900f))
        assertEquals(DesignScale.MIN, DesignScale.factor(200f))
        // Zero is handled before clamping, since a width below the lower bound like 200 would
        // otherwise give MIN rather than 1f.
        assertEquals(1f, DesignScale.factor(0f))
    }
}
