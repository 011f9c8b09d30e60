package com.cyrora.prism.ui.components

import android.app.Application
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.cyrora.prism.designsystem.component.PrismIcon
import com.cyrora.prism.designsystem.hosted
import com.cyrora.prism.designsystem.theme.PrismTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SwipeRowTest {
    private val compose = createComposeRule()

    @get:Rule val rules = hosted(compose)

    @Test fun swipeFiresItsSideActionOnlyPastTheReach() {
        var playNext = 0
        var remove = 0
        compose.setContent {
            PrismTheme {
                SwipeRow(
                    Modifier.testTag("row").width(400.dp).height(68.dp),
                    start = SwipeSpec(PrismIcon.QueuePlayNext, "Play next", Color.Cyan) { playNext++ },
                    end = SwipeSpec(PrismIcon.Delete, "Remove", Color.Red) { remove++ },
                    reach = 0.45f,
                ) { Box(Modifier.width(400.dp).height(68.dp)) }
            }
        }
        // A slow drag by a fraction of the row's width, so no release counts as a fling.
        fun drag(fraction: Float) {
            compose.onNodeWithTag("row").performTouchInput {
                down(center)
                repeat(10) { moveBy(Offset(width * fraction / 10f, 0f), delayMillis = 100) }
                up()
            }
            compose.waitForIdle()
        }

        drag(0.35f)
        assertEquals(0, playNext)
        drag(0.55f)
        assertEquals(1, playNext)

        // toward the start: the end action, past the reach only
        drag(-0.35f)
        assertEquals(0, remove)
        drag(-0.55f)
        assertEquals(1, remove)
        assertEquals(1, playNext)
    }
}
