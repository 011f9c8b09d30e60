package com.cyrora.prism.data.update

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyrora.prism.standin.UpdateFeed
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdaterTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val apk = File(ctx.cacheDir, "prism-2.1.0.apk")

    @Before fun startFeed() {
        apk.writeBytes(ByteArray(4096) { it.toByte() })
        val base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/updates/", UpdateFeed(apk, "2.1.0", base))
        server.start()
        // The app's own feed override, which also lets the release URL be plain http.
        File(ctx.filesDir, "update-feed-override").writeText("$base/updates/prism.json")
    }

    @After fun stopFeed() = server.stop(0)

    @Test fun checkOffersTheNewerReleaseAndInstallRefusesADownloadThatFailsItsHash() = runBlocking {
        val updater = AppUpdater_Factory.newInstance(ctx, OkHttpClient())

        val release = updater.check()!!
        assertEquals(20100, release.versionCode)
        assertEquals(release, updater.state.value.available)
        // Kept for a cold start.
        assertEquals(release, AppUpdater_Factory.newInstance(ctx, OkHttpClient()).state.value.available)

        // The bytes match the feed's hash, so the file goes on to the package check, which this
        // unsigned stand-in file fails.
        updater.install(release)
        assertEquals(AppUpdater.Step.Failed("That file isn't an app"), updater.state.value.step)

        // Served bytes that no longer match the feed's hash are refused before any package check.
        apk.appendBytes(byteArrayOf(1))
        updater.resetStep()
        updater.install(release)
        assertEquals(AppUpdater.Step.Failed("The download was damaged. Try again."), updater.state.value.step)
    }
}
