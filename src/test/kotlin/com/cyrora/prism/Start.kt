package com.cyrora.prism

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.playback.PrismPlaybackService
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README), not a test: launches the manifest's launcher activity under
 * Robolectric with the real application and Hilt component, waits for the first screen, saves a
 * screenshot to `prism.screenshot` (default target/start.png) and prints the text on screen. The
 * launch extra `prism.adeval` is passed on when that property is set.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // Robolectric starts no service on bind: the playback service is created here and its
        // session handed to the player connection's bind, as Android would.
        val service = Robolectric.buildService(PrismPlaybackService::class.java).create().get()
        shadowOf(ctx as Application).setComponentNameAndServiceForBindService(
            ComponentName(ctx, PrismPlaybackService::class.java),
            service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE)),
        )
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, MainActivity::class.java)
        System.getProperty("prism.adeval")?.let { launch.putExtra("prism.adeval", it) }
        ActivityScenario.launch<MainActivity>(launch).use {
            compose.waitUntil(30_000) { compose.onAllNodesWithText("HOME").fetchSemanticsNodes().isNotEmpty() }
            // Give the first screen time to load what the stand-in server serves.
            val settle = System.currentTimeMillis() + (System.getProperty("prism.settleMs") ?: "5000").toLong()
            compose.waitUntil(60_000) { System.currentTimeMillis() > settle }
            val out = File(System.getProperty("prism.screenshot") ?: "target/start.png")
            out.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
            println("On screen:")
            printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.takeIf { it.isNotBlank() }?.let { println("  $it") }
        node.children.forEach { printTexts(it) }
    }
}
