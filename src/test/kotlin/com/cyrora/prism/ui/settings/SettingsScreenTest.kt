package com.cyrora.prism.ui.settings

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.composable
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.navigation.SettingsRoute
import com.cyrora.prism.ui.ScreenHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class, qualifiers = "w400dp-h2400dp")
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host = ScreenHost()

    @After fun close() = host.close()

    @Test fun changesASettingAndChecksForAnUpdate() {
        host.show(SettingsRoute) { nav -> composable<SettingsRoute> { SettingsScreen(nav) } }
        host.waitFor(compose, "Trim silence")
        val before = runBlocking { host.graph.settings().settings.first().skipSilence }
        compose.onNodeWithText("Trim silence", ignoreCase = true).performScrollTo().performClick()
        host.until(compose) { host.graph.settings().settings.first().skipSilence != before }
        // Settings live in one DataStore for the whole run: the second tap puts it back.
        compose.onNodeWithText("Trim silence", ignoreCase = true).performClick()
        host.until(compose) { host.graph.settings().settings.first().skipSilence == before }

        // The update feed is the stand-in's.
        compose.onNode(hasText("Check", ignoreCase = true) and hasClickAction()).performScrollTo().performClick()
        host.waitFor(compose, "is available")
    }
}
