/*
 * Signs in to sync from the settings screen and out again, at Robolectric's default screen size.
 * Both steps take two taps on nodes with the same text: the first match is the settings row that
 * opens a dialog, and the last is the dialog's confirming button. The two text fields are taken by
 * position, email first. The test ends when the signed-out row text is back.
 */
package com.cyrora.prism.ui.settings

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.composable
import com.cyrora.prism.PrismApplication
import com.cyrora.prism.navigation.SettingsRoute
import com.cyrora.prism.ui.ScreenHost
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Apart from [SettingsScreenTest] for the screen size: on its tall screen the sign-in dialog's
 * window measures again on every frame and Compose never gets idle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PrismApplication::class)
class SyncSignInTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val host = ScreenHost()

    @After fun close() = host.close()

    @Test fun signsInToTheSyncStandInAndOut() {
        host.show(SettingsRoute) { nav -> composable<SettingsRoute> { SettingsScreen(nav) } }
        host.waitFor(compose, "Your shows, progress")
        compose.onAllNodesWithText("Sign in", ignoreCase = true).onFirst().performScrollTo().performClick()
        host.waitFor(compose, "Sign in to sync")
        // Indexes 0 and 1 assume the dialog's email and password fields are the only editable
        // nodes, in that order.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("ada@example.org")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("any password")
        compose.onAllNodesWithText("Sign in", ignoreCase = true).onLast().performClick()
        host.waitFor(compose, "Sign out")
        // After signing in, both the Sign out control and the entered address must appear.
        host.waitFor(compose, "ada@example.org")

        // The session would last the whole run: sign out again.
        compose.onAllNodesWithText("Sign out", ignoreCase = true).onFirst().performScrollTo().performClick()
        compose.onAllNodesWithText("Sign out", ignoreCase = true).onLast().performClick()
        host.waitFor(compose, "Your shows, progress")
    }
}
